/*
 * Runs the main screen: a bottom bar of four tabs, each of which swaps its fragment into
 * rl_fragment_box. mCurPage records the visible tab, and two other methods read it. The plus
 * button launches the add screen for that tab. onActivityResult sends results back to the device
 * or sharing fragment, but only while that tab is still the one shown. Launch extras pick the
 * starting tab, and the devices tab is the default.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.fragment.DevicesFragment;
import com.galrira.akoilamp.fragment.ProfileFragment;
import com.galrira.akoilamp.fragment.ProfileSharingFragment;
import com.galrira.akoilamp.fragment.TimerFragment;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;

public class MainActivity extends BaseActivity
        implements View.OnClickListener{

    TextView tv_top_navi_title;
    ImageView iv_refresh;
    ImageView iv_plus_btn;

    RelativeLayout rl_fragment_box;
    LinearLayout ll_tab_devices;
    LinearLayout ll_tab_sensor;
    LinearLayout ll_tab_timer;
    LinearLayout ll_tab_profile;

    ImageView iv_tab_devices;
    ImageView iv_tab_sensor;
    ImageView iv_tab_timer;
    ImageView iv_tab_profile;

    TextView tv_tab_devices;
    TextView tv_tab_sensor;
    TextView tv_tab_timer;
    TextView tv_tab_profile;

    DevicesFragment mDevicesFragment;
    ProfileSharingFragment mProfileSharingFragment;
    TimerFragment mTimerFragment;
    ProfileFragment mProfileFragment;
    Fragment mFragment;
    Context mContext;
    /**
     * The visible tab: 0 devices, 1 sharing, 2 timer, 3 profile. Every tab-switching method must
     * set it, because turnOverActivity and onActivityResult branch on it.
     */
    int mCurPage = 0;

    boolean isAlarmCalled = false;

    /**
     * Request codes for startActivityForResult. The two sharing codes are compared again in
     * onActivityResult to decide when the share list is refreshed.
     */
    public static final int REQ_CODE_ADD_DEVICE = 7001;
    public static final int REQ_CODE_SHARING_ADD_ACTIVITY = 5001;
    public static final int REQ_CODE_SHARING_ACTIVITY = 5002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TAG = setTag(MainActivity.this);
        mContext = this;

        // Must run before any tab setter below, because those dereference the view fields it fills
        // in.
        setFindViewById();
        BaseApplication.getPermission(mContext);

        // Only the presence of each extra matters, not its value. If both extras are present,
        // checkTimer wins because it is tested first.
        if (getIntent().getStringExtra("checkTimer") != null){
            setFragmentTimer();
        } else if (getIntent().getStringExtra("checkSensor") != null){
            setFragmentSharing();
        } else {
            // The default start goes through setViewDevice, which only commits the fragment and
            // sets mCurPage to 0. The tab bar keeps whatever styling the layout declares.
            setViewDevice();
        }

        iv_plus_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Which add screen opens depends on mCurPage at the moment of the click, not on
                // when the listener was set.
                turnOverActivity();
            }
        });

        // The token is fetched only to log that one exists. Its value is not written to the log.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        if(fcmToken != null){
            MyLog.log(TAG, "fcmToken: received");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult( requestCode, resultCode, data );
        MyLog.log(TAG, "onActivityResult: pass");
        // On the devices tab, the list is reloaded after any returning activity, whatever the
        // request or result code.
        if(mDevicesFragment != null && mCurPage == 0){
            mDevicesFragment.reqConList(false);
        }

        // On the sharing tab, the share list is refreshed only for the two sharing request codes.
        // onSharingResult receives every request code. resultCode is not examined in either
        // branch.
        if(mCurPage == 1){
            if (requestCode == REQ_CODE_SHARING_ADD_ACTIVITY
                    || requestCode == REQ_CODE_SHARING_ACTIVITY){
                mProfileSharingFragment.refreshShareList();
            }
            mProfileSharingFragment.onSharingResult(requestCode);
        }
    }

    /**
     * Maps the current tab to its add screen. The timer screen is started without a result, so it
     * never reaches onActivityResult. Page 3 has no branch, and on that tab the plus button is
     * hidden.
     */
    private void turnOverActivity(){
        if(mCurPage == 0){
            Intent intent = new Intent(mContext, DeviceAddDoingActivity.class);
            startActivityForResult(intent, REQ_CODE_ADD_DEVICE);
        } else if(mCurPage == 1){
            Intent intent = new Intent(mContext, ProfileSharingAddDoingActivity.class);
            startActivityForResult(intent, REQ_CODE_SHARING_ADD_ACTIVITY);
        } else if(mCurPage == 2){
            Intent intent = new Intent(mContext, TimerAddDoingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v){
        // These ids match the four tab containers that setFindViewById registers with this
        // listener. Clicks from other views fall through with no effect.
        switch (v.getId()){
            case R.id.ll_tab_devices:
                setFragmentDevice();
                break;
            case R.id.ll_tab_sensor:
                setFragmentSharing();
                break;
            case R.id.ll_tab_timer:
                setFragmentTimer();
                break;
            case R.id.ll_tab_profile:
                setFragmentProfile();
                break;
        }
    }


    /**
     * Each tab setter follows the same order: fetch the fragment, replace the container, set up
     * the top bar, reset all tabs, then highlight its own tab. The reset must come before the
     * highlight, or the highlight would be overwritten. The profile tab hides the plus button with
     * INVISIBLE, so the button keeps its space in the layout.
     */
    private void setFragmentProfile(){
        mProfileFragment = ProfileFragment.getInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_fragment_box, mProfileFragment).commit();

        tv_top_navi_title.setText(R.string.title_device);
        iv_plus_btn.setVisibility(View.INVISIBLE);
        iv_refresh.setVisibility(View.GONE);
        basicSetOfChangeFragment();
        iv_tab_profile.setImageResource(R.drawable.tool04_on);
        tv_tab_profile.setTextColor( ContextCompat.getColor(mContext, R.color.color_bright_blue));
        // Set last, after the views are updated, so callbacks that check it see the new tab.
        mCurPage = 3;
    }

    private void setFragmentTimer(){
        mTimerFragment = TimerFragment.getInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_fragment_box, mTimerFragment).commit();
        iv_refresh.setVisibility(View.GONE);
        tv_top_navi_title.setText(R.string.title_device);
        iv_plus_btn.setVisibility(View.VISIBLE);
        basicSetOfChangeFragment();
        iv_tab_timer.setImageResource(R.drawable.tool03_on);
        tv_tab_timer.setTextColor( ContextCompat.getColor(mContext, R.color.color_bright_blue));
        mCurPage = 2;
    }



    /**
     * Also reached from onCreate when the checkSensor extra is present. That assigns
     * mProfileSharingFragment, which onActivityResult uses on page 1.
     */
    private void setFragmentSharing(){
        mProfileSharingFragment = ProfileSharingFragment.getInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_fragment_box, mProfileSharingFragment).commit();

        iv_refresh.setVisibility(View.GONE);
        tv_top_navi_title.setText(R.string.title_device);
        iv_plus_btn.setVisibility(View.VISIBLE);
        basicSetOfChangeFragment();
        iv_tab_sensor.setImageResource(R.drawable.tool02_on);
        tv_tab_sensor.setTextColor( ContextCompat.getColor(mContext, R.color.color_bright_blue));
        mCurPage = 1;
    }

    private void setFragmentDevice(){
        mDevicesFragment = DevicesFragment.getInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_fragment_box, mDevicesFragment).commit();

        iv_refresh.setVisibility(View.GONE);
        tv_top_navi_title.setText(R.string.title_device);
        iv_plus_btn.setVisibility(View.VISIBLE);
        basicSetOfChangeFragment();
        iv_tab_devices.setImageResource(R.drawable.tool01_on);
        tv_tab_devices.setTextColor( ContextCompat.getColor(mContext, R.color.color_bright_blue));
        mCurPage = 0;
    }

    /**
     * Unlike setFragmentDevice, this leaves the top bar and tab icons untouched. It is used only
     * for the default start in onCreate.
     */
    private void setViewDevice(){
        mDevicesFragment = DevicesFragment.getInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_fragment_box, mDevicesFragment).commit();
        mCurPage = 0;
    }


    /**
     * Puts all four tabs back to their off icon and grey text. The caller then re-highlights only
     * the selected tab.
     */
    private void basicSetOfChangeFragment(){
        iv_tab_devices.setImageResource(R.drawable.tool01);
        tv_tab_devices.setTextColor( ContextCompat.getColor(mContext,R.color.color_text_grey));

        iv_tab_sensor.setImageResource(R.drawable.tool02);
        tv_tab_sensor.setTextColor( ContextCompat.getColor(mContext,R.color.color_text_grey));

        iv_tab_timer.setImageResource(R.drawable.tool03);
        tv_tab_timer.setTextColor( ContextCompat.getColor(mContext,R.color.color_text_grey));

        iv_tab_profile.setImageResource(R.drawable.tool04);
        tv_tab_profile.setTextColor( ContextCompat.getColor(mContext,R.color.color_text_grey));
    }

    /**
     * Besides looking up the views, this registers the activity as click listener for the four tab
     * containers, which is what routes taps into onClick.
     */
    private void setFindViewById(){
        tv_top_navi_title = (TextView)findViewById(R.id.tv_top_navi_title);
        iv_plus_btn = (ImageView)findViewById(R.id.iv_plus_btn);

        rl_fragment_box = (RelativeLayout)findViewById(R.id.rl_fragment_box);

        ll_tab_devices = (LinearLayout)findViewById(R.id.ll_tab_devices);
        ll_tab_sensor = (LinearLayout)findViewById(R.id.ll_tab_sensor);
        ll_tab_timer = (LinearLayout)findViewById(R.id.ll_tab_timer);
        ll_tab_profile = (LinearLayout)findViewById(R.id.ll_tab_profile);

        iv_tab_devices = (ImageView)findViewById(R.id.iv_tab_devices);
        iv_tab_sensor = (ImageView)findViewById(R.id.iv_tab_sensor);
        iv_tab_timer = (ImageView)findViewById(R.id.iv_tab_timer);
        iv_tab_profile = (ImageView)findViewById(R.id.iv_tab_profile);

        tv_tab_devices = (TextView)findViewById(R.id.tv_tab_devices);
        tv_tab_sensor = (TextView)findViewById(R.id.tv_tab_sensor);
        tv_tab_timer = (TextView)findViewById(R.id.tv_tab_timer);
        tv_tab_profile = (TextView)findViewById(R.id.tv_tab_profile);

        iv_refresh = (ImageView)findViewById(R.id.iv_refresh);


        ll_tab_devices.setOnClickListener(this);
        ll_tab_sensor.setOnClickListener(this);
        ll_tab_timer.setOnClickListener(this);
        ll_tab_profile.setOnClickListener(this);

    }

}
