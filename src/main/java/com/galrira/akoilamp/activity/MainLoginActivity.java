/*
 * Shows the start screen, with a background and two buttons that open the login screen or the
 * registration screen. Neither button finishes this activity, so pressing back on either screen
 * returns here.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.utils.OnSingleClickListener;

public class MainLoginActivity extends BaseActivity{

    RelativeLayout rl_bg;
    TextView tv_login_btn;
    TextView tv_register_btn;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        mContext = this;
        setFindViewById();

        // The background comes from BaseApplication.resizeDrawable applied to bg_1, not from the
        // layout. It is set after setFindViewById has assigned rl_bg.
        rl_bg.setBackground(BaseApplication.resizeDrawable(mContext, R.drawable.bg_1));

        tv_login_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
            }
        });

        tv_register_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(mContext, RegisterDoingActivity.class);
                startActivity(intent);
            }
        });


    }


    private void setFindViewById(){
        rl_bg = (RelativeLayout)findViewById(R.id.rl_bg);
        tv_login_btn = (TextView)findViewById(R.id.tv_login_btn);
        tv_register_btn = (TextView)findViewById(R.id.tv_register_btn);
    }
}
