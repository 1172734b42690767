/*
 * Shows the success screen at the end of the device sharing flow. Like the earlier sharing
 * screens, it joins BaseApplication's device sharing list in onCreate and leaves it in onDestroy.
 * Its finish button calls finishDeviceSharingActivityList on that list rather than finishing only
 * itself.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.utils.OnSingleClickListener;

public class ProfileSharingAddDoneActivity extends BaseActivity {

    Context mContext;

    RelativeLayout rl_bg;
    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    TextView tv_msg_success, tv_btn_finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_sharing_add_done);
        mContext = this;

        BaseApplication.addDeviceSharingActivityList(this);

        setFindViewById();
        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        // The back icon is wired through backBtnEvent, while this button hands the whole sharing
        // list, which includes this screen, to BaseApplication.
        tv_btn_finished.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                BaseApplication.finishDeviceSharingActivityList();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.removeDeviceSharingActivityList(this);
    }

    private void setFindViewById() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        tv_msg_success = (TextView) findViewById(R.id.tv_msg_success);

        tv_btn_finished = (TextView) findViewById(R.id.tv_btn_finished);
    }
}
