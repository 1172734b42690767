/*
 * Fragment base class that registers itself as the current FCM listener each time it resumes. Its
 * message handler is empty, so subclasses override onReceiveMsg to react to messages.
 */
package com.galrira.akoilamp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrira.akoilamp.fcm.MyFirebaseMessagingService;
import com.galrira.akoilamp.fcm.OnFCMListener;

public class BaseFragment extends Fragment implements OnFCMListener {

    // FCM
    @Override
    public void onReceiveMsg(String msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener slot holds a single object, so the most recently resumed fragment or
        // activity receives the messages.
        MyFirebaseMessagingService.setOnFcmListener(this);
    }
}
