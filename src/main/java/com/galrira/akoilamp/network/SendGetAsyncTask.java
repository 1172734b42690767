package com.galrira.akoilamp.network;

import android.content.Context;
import android.net.Uri;

import com.galrira.akoilamp.utils.MyLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends a GET to the lamp with the JSON's fields as query parameters and hands the reply's JSON,
 * or null on any failure, to the callback on the main thread. The JVM property "akoilamp.lamp",
 * when set, replaces the lamp's base URL and keeps the path.
 */
public class SendGetAsyncTask extends SendPostAsyncTask {

    private static final String TAG = "SendGetAsyncTask";

    public SendGetAsyncTask(Context context, String url, JSONObject params, CustomCallback callback) {
        super(context, url, params, callback);
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            // The lamp has its own override property, separate from the server's. replaceBase
            // keeps any query already in mUrl, and the body's fields are appended after it.
            Uri.Builder builder = Uri.parse(replaceBase(mUrl, System.getProperty("akoilamp.lamp"))).buildUpon();
            Iterator<String> keys = mBody.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.appendQueryParameter(key, mBody.getString(key));
            }
            // The method stays the default GET, and no custom socket factory is set, unlike the
            // POST.
            HttpURLConnection conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            return readJson(conn);
        } catch (Exception e) {
            // A null body, an HTTP error status or a reply that is not a JSON object all end here
            // as null.
            MyLog.log(TAG, "doInBackground: " + e.toString());
            return null;
        }
    }
}
