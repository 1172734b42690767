/*
 * Final step of adding a device. It shows the device name from the launching Intent's
 * "device_nick" extra in a field that accepts no typing. When the finish button is tapped, it
 * closes the other screens and opens MainActivity, passing the device id along. No server request
 * is sent from this screen.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.ConnectData;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

/**
 * 기기 명칭 설정 Activity
 */

public class DeviceAddDoneActivity extends BaseActivity {
    /**
     * The tag is taken from DeviceAddDoingActivity.
     */
    private static final String TAG = DeviceAddDoingActivity.class.getSimpleName();
    Context mContext;
    Pref mPref;
    // top_navi
    TextView tv_top_navi_title; // 상단 네비게이션 타이틀 텍스트뷰
    ImageView iv_back_btn; // 상단 네비게이션 back 버튼 이미지뷰

    RelativeLayout rl_bg; // 전체적인 레이아웃
    EditText et_device_name;
    ImageView iv_edit_icon;
    RelativeLayout rl_device_name_input_box;
    TextView tv_btn_finished;
    int device_id;
    String device_nick;

    ConnectData.Addnick addnick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_done);
        mContext = this;
        setFindViewById();
        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);
        et_device_name.setText(getIntent().getStringExtra("device_nick"));
        // Input type 0 (TYPE_NULL) keeps the name visible but takes no keyboard text entry.
        et_device_name.setInputType(0);

        // The id is -1 when the extra is absent. It is forwarded unchanged to MainActivity.
        device_id = getIntent().getIntExtra("device_id", -1);

        tv_btn_finished.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Despite its name, reqAddNick sends nothing to the server. It only navigates.
                reqAddNick();
            }
        });
    }

    // 완료 시 다른 화면을 모두 닫고 메인 화면으로 이동한다
    private void reqAddNick() {
        // The Intent is prepared before the other screens are closed, and startActivity runs after
        // finishAllActivity.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("device_id", device_id);
        finishAllActivity();
        startActivity(intent);
    }

    private void setFindViewById() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        // top_navi
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        et_device_name = (EditText) findViewById(R.id.et_device_name);
        iv_edit_icon = (ImageView) findViewById(R.id.iv_edit_icon);
        tv_btn_finished = (TextView) findViewById(R.id.tv_btn_finished);
        rl_device_name_input_box = (RelativeLayout) findViewById(R.id.rl_device_name_input_box);
    }
}
