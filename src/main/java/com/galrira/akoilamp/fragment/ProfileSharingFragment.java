/*
 * Loads and shows the user's device shares, sent or received, by posting a sharlist request and
 * turning the JSON reply into share lists bound to one RecyclerView. Tab clicks, onSharingResult,
 * refreshShareList and share-related push messages all go through reqSharList, which takes the tab
 * name and the adapter to notify. The reply handler checks mCurTab before drawing, copies the
 * shares into the list that adapter holds, and then shows either the list or an empty placeholder.
 * onCreateView must run first, since it finds the views and creates the preferences, lists and
 * adapters that the other methods use.
 */
package com.galrira.akoilamp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.BaseFragment;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.activity.ProfileSharingAddDoingActivity;
import com.galrira.akoilamp.data.ProfileSharingData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.recyclerAdapter.ProfileSharingActivityReceivedRecyclerAdapter;
import com.galrira.akoilamp.recyclerAdapter.ProfileSharingActivitySentRecyclerAdapter;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing device shares in two tabs, sent and received, sharing one RecyclerView whose
 * adapter is swapped per tab. getInstance keeps a single static instance, so field state
 * outlives a recreated view; mCurTab is reset to sent when a view is created.
 */
public class ProfileSharingFragment extends BaseFragment {
    private static final String TAG = "ProfileSharingFragment";
    private static ProfileSharingFragment mFragment;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ProfileSharingFragment getInstance() {
        if (mFragment == null) {
            mFragment = new ProfileSharingFragment();
        }
        return mFragment;
    }

    /**
     * Picks which list refreshShareList and push messages reload: 0 means sent, any other value
     * means received. The tab clicks and each new view's first load change it.
     */
    private int mCurTab = 0;   // 0 : sent,  1 : recv

    //layout
    TextView tv_top_navi_title, tv_top_msg; //base
    RelativeLayout rl_back_view_box; // base_view
    RecyclerView recycler_box; // recycler_view

    TextView tv_btn_share_device, tv_inner_sent, tv_inner_received, tv_sent, tv_received;
    String user_nick;

    Context mContext;
    Pref mPref;

    ProfileSharingActivitySentRecyclerAdapter profileSharingActivitySentRecyclerAdapter;
    ProfileSharingActivityReceivedRecyclerAdapter profileSharingActivityReceivedRecyclerAdapter;

    /**
     * Built anew for each view and handed to the adapters, so the reply handler fills these same
     * objects in place and then notifies the adapter instead of giving it new lists.
     */
    private ArrayList<ProfileSharingData.SharList.Shares> sentSharesArrayList, receivedSharesArrayList;
    /**
     * Holds the last accepted reply after parsing; each accepted reply overwrites it.
     */
    private ProfileSharingData.SharList sharList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_sharing, container, false);
        mContext = getActivity();
        setFindViewById(view);

        mPref = new Pref(mContext);

        sentSharesArrayList = new ArrayList<>();
        receivedSharesArrayList = new ArrayList<>();

        tv_btn_share_device.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, ProfileSharingAddDoingActivity.class);
                ((BaseActivity) mContext).startActivityForResult(intent, MainActivity.REQ_CODE_SHARING_ADD_ACTIVITY);
            }
        });

        // Both adapters exist before any tab click can pass them to reqSharList; since the
        // received one is set second, it stays attached until a reply with shares calls
        // setInnerSentView or setInnerReceivedView, which build and attach a fresh adapter.
        setRecyclerSent();
        setRecyclerReceived();
        // The first load always shows the sent tab, and mCurTab is set to match.
        mCurTab = 0;
        reqSharList("sent", profileSharingActivitySentRecyclerAdapter);// 처음실행은 sent로 고정 recycler adapter 등록도

        tv_inner_sent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mCurTab = 0;
                reqSharList("sent", profileSharingActivitySentRecyclerAdapter);
            }
        });

        tv_inner_received.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mCurTab = 1;
                reqSharList("recv", profileSharingActivityReceivedRecyclerAdapter);
            }
        });

        return view;
    }

    /**
     * Reloads the tab that mCurTab names with that tab's current adapter; any exception is
     * swallowed without logging, so callers never see one.
     */
    public void refreshShareList() {
        try {
            if (mCurTab == 0) {
                reqSharList("sent", profileSharingActivitySentRecyclerAdapter);
            } else {
                reqSharList("recv", profileSharingActivityReceivedRecyclerAdapter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches from the placeholder to the list for the sent tab and rebuilds the sent adapter
     * over sentSharesArrayList, so the RecyclerView shows the sent list even if the received
     * adapter was attached before.
     */
    private void setInnerSentView() {
        rl_back_view_box.setVisibility(View.GONE);
        recycler_box.setVisibility(View.VISIBLE);

        tv_sent.setVisibility(View.VISIBLE);
        tv_received.setVisibility(View.INVISIBLE);
        tv_top_msg.setText(R.string.msg_sharing_sent_list);
        setRecyclerSent();
    }

    /**
     * Mirror of setInnerSentView for the received tab, rebuilding and attaching the received
     * adapter.
     */
    private void setInnerReceivedView() {
        rl_back_view_box.setVisibility(View.GONE);
        recycler_box.setVisibility(View.VISIBLE);

        tv_sent.setVisibility(View.INVISIBLE);
        tv_received.setVisibility(View.VISIBLE);
        tv_top_msg.setText(R.string.msg_sharing_recv_list);
        setRecyclerReceived();

    }

    /**
     * Each call makes a new layout manager and adapter, but the list object stays the same, so the
     * shares it already holds are kept.
     */
    private void setRecyclerSent() {
        recycler_box.setLayoutManager(new LinearLayoutManager(mContext));
        profileSharingActivitySentRecyclerAdapter = new ProfileSharingActivitySentRecyclerAdapter(mContext, sentSharesArrayList);
        recycler_box.setAdapter(profileSharingActivitySentRecyclerAdapter);
    }

    private void setRecyclerReceived() {
        recycler_box.setLayoutManager(new LinearLayoutManager(mContext));
        profileSharingActivityReceivedRecyclerAdapter = new ProfileSharingActivityReceivedRecyclerAdapter(mContext, receivedSharesArrayList);
        recycler_box.setAdapter(profileSharingActivityReceivedRecyclerAdapter);
    }

    /**
     * Only types 3 and 4 do anything: 3 switches to and reloads sent, 4 to received, and mCurTab
     * follows. Any other value is ignored.
     */
    public void onSharingResult(int sharingType) {
        if (sharingType == 3) {
            mCurTab = 0;
            setInnerSentView();
            reqSharList("sent", profileSharingActivitySentRecyclerAdapter);
        } else if (sharingType == 4) {
            mCurTab = 1;
            setInnerReceivedView();
            reqSharList("recv", profileSharingActivityReceivedRecyclerAdapter);
        }
    }

    /**
     * Posts a sharlist request for sharing, either "sent" or "recv", with the stored id and token.
     * The callback runs later, so it checks mCurTab again rather than trusting the tab at call
     * time; adapter is the one it notifies after the list changes.
     */
    public void reqSharList(String sharing, RecyclerView.Adapter adapter) {
        JSONObject root = new JSONObject();
        try {
            root.put("api", "sharlist");
            root.put("id", BaseApplication.getPrefId(mPref));
            root.put("token", BaseApplication.getPrefToken(mPref));
            root.put("sharing", sharing);//sent, recv
            MyLog.log(TAG, "sharing: " + sharing);
            SendPostAsyncTask mSendPost = new SendPostAsyncTask(mContext,
                    "https://api.service.example/prod/share",
                    root,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean result, JSONObject jResult) {
                            try {
                                // getInt throws JSONException when the reply has no numeric return
                                // field, and a null jResult throws in the generic catch; both are
                                // logged and leave the view as it was.
                                int resultCode = jResult.getInt("return");
                                // Only return code 0 for the tab now chosen updates the screen.
                                // Other codes, and a late reply for the tab the user left, leave
                                // the current view untouched, with nothing logged.
                                if (resultCode == 0 && (mCurTab == 0) == sharing.equals("sent")) {
                                    Gson gson = new Gson();
                                    // The whole reply is parsed again with Gson into SharList; if
                                    // that leaves shares null, the size check below throws, the
                                    // generic catch logs it and nothing on screen changes.
                                    sharList = gson.fromJson(jResult.toString(), ProfileSharingData.SharList.class);

                                    MyLog.log(TAG, "ProfileSharingData.SharList: " + jResult.toString());

                                    if (sharing.equals("sent")) {
                                        // Example: a reply with two shares clears the old list,
                                        // shows the list view and adds both; a reply with zero
                                        // shares keeps the old list contents but hides the
                                        // RecyclerView behind the placeholder.
                                        if (sharList.shares.size() > 0) {
                                            sentSharesArrayList.clear();
                                            setInnerSentView();
                                            sentSharesArrayList.addAll(sharList.shares);
                                            MyLog.log(TAG, "sharList:sent: " + sharList.toString());
                                        } else {
                                            //기본뷰1
                                            showBasicViewSent();
                                            MyLog.log(TAG, "sharList:sent:null pass");
                                        }
                                    } else { //receive
                                        if (sharList.shares.size() > 0) {
                                            receivedSharesArrayList.clear();
                                            setInnerReceivedView();
                                            receivedSharesArrayList.addAll(sharList.shares);
                                            MyLog.log(TAG, "sharList:received: " + sharList.toString());
                                        } else {
                                            //기본뷰2
                                            showBasicViewReceived();
                                            MyLog.log(TAG, "sharList:received:null pass");
                                        }
                                    }
                                    // Runs after either branch, so the passed adapter re-reads its
                                    // list whether shares were added or the placeholder was shown.
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                MyLog.log(TAG, "JSONException:reqSharList: " + e1.toString());
                            } catch (Exception e1) {
                                MyLog.log(TAG, "ExceptionTask: " + e1.toString());
                            }
                        }
                    });
            // Runs on the thread pool, so requests for both tabs can run side by side; a slower
            // reply for the tab the user left is dropped above.
            mSendPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqSharList: " + e.toString());
        }
    }

    /**
     * Placeholder for an empty sent list; it keeps the share-device button visible and clears the
     * top message.
     */
    private void showBasicViewSent() {
        rl_back_view_box.setVisibility(View.VISIBLE);
        recycler_box.setVisibility(View.GONE);

        tv_top_msg.setText("");
        tv_btn_share_device.setVisibility(View.VISIBLE);
        tv_sent.setVisibility(View.VISIBLE);
        tv_received.setVisibility(View.INVISIBLE);
    }

    /**
     * Placeholder for an empty received list; unlike the sent one, it hides the share-device
     * button.
     */
    private void showBasicViewReceived() {
        rl_back_view_box.setVisibility(View.VISIBLE);
        recycler_box.setVisibility(View.GONE);

        tv_top_msg.setText("");
        tv_btn_share_device.setVisibility(View.INVISIBLE);
        tv_sent.setVisibility(View.INVISIBLE);
        tv_received.setVisibility(View.VISIBLE);

    }

    /**
     * Must run before any method that touches the view fields; each view is looked up in the
     * layout passed in.
     */
    private void setFindViewById(View mView) {
        tv_top_navi_title = (TextView) mView.findViewById(R.id.tv_top_navi_title);
        rl_back_view_box = (RelativeLayout) mView.findViewById(R.id.rl_back_view_box);
        recycler_box = (RecyclerView) mView.findViewById(R.id.recycler_box);

        tv_top_msg = (TextView) mView.findViewById(R.id.tv_top_msg);
        tv_btn_share_device = (TextView) mView.findViewById(R.id.tv_btn_share_device);
        tv_inner_sent = (TextView) mView.findViewById(R.id.tv_inner_sent);
        tv_inner_received = (TextView) mView.findViewById(R.id.tv_inner_received);
        tv_sent = (TextView) mView.findViewById(R.id.tv_sent);
        tv_received = (TextView) mView.findViewById(R.id.tv_received);
    }

    @Override
    public void onReceiveMsg(String message) {
        super.onReceiveMsg(message);

        try {
            JSONObject jsonObj = new JSONObject(message);
            if (jsonObj.getString("api").equals("sharins") ||
                    jsonObj.getString("api").equals("shardis") ||
                    jsonObj.getString("api").equals("condevdel")) {  // 공유 등록/해제, 디바이스 삭제 푸쉬
                if (mCurTab == 1) { // 리시브 뷰일때만
                    reqSharList("recv", profileSharingActivityReceivedRecyclerAdapter);
                }
            }
        } catch (Exception e) {
        }
    }
}
