/*
 * Stores each refreshed Firebase Instance ID token in preferences under "pk_fcm_token", so the
 * latest push token can be read from there later. A null token is logged as such and not stored,
 * so any token saved earlier stays in place.
 */
package com.galrira.akoilamp.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.Pref;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    private static final String TAG = "MyFirebaseIIDService";

    Pref pref;

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        MyLog.log(TAG, "fcm token received: " + (refreshedToken != null));

        pref = new Pref(MyFirebaseInstanceIDService.this);
        regClient(refreshedToken);
    }

    private void regClient(String token){
        // onTokenRefresh always sets pref before calling here, so this fallback only matters for
        // other callers.
        if(pref == null){
            pref = new Pref(MyFirebaseInstanceIDService.this);
        }

        if(token != null){
            pref.put("pk_fcm_token", token);
        }

    }

}
