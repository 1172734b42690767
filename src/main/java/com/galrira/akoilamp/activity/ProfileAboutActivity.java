/*
 * Shows the app's version name and a homepage entry. Tapping the entry opens the address in
 * whatever app handles ACTION_VIEW for an http URI. The version is read from the package manager
 * at creation time.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.utils.MyLog;

public class ProfileAboutActivity extends BaseActivity {

    private static final String TAG = "ProfileAboutActivity";

    RelativeLayout rl_bg;
    TextView tv_top_navi_title;
    ImageView iv_back_btn;

    TextView tv_app_version;
    TextView tv_homepage;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_about);
        mContext = this;
        setFindViewById();

        BaseApplication.backBtnEvent(mContext, iv_back_btn);
        showAppVersion();

        // The displayed text and the URI parsed in the click handler are separate literals.
        // Changing one does not change the other.
        tv_homepage.setText("www.homepage.example");

        tv_homepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example"));
                startActivity(browserIntent);

            }
        });

    }

    /**
     * Looks up this app's own package with flags 0 and shows its versionName. If the lookup
     * throws, the exception is logged and versionName keeps its initial empty value.
     */
    private void showAppVersion(){
        String versionName = "";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.log(TAG, "NameNotFoundException: " + e.toString());

        }

        tv_app_version.setText(versionName);
    }


    private void setFindViewById(){
        rl_bg = (RelativeLayout)findViewById(R.id.rl_bg);
        tv_top_navi_title = (TextView)findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView)findViewById(R.id.iv_back_btn);
        tv_app_version = (TextView)findViewById(R.id.tv_app_version);

        tv_homepage = (TextView)findViewById(R.id.tv_homepage);
    }

}
