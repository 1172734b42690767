/*
 * Runs one HTTP request off the main thread and hands the parsed JSON reply to a callback on the
 * main thread. The constructor stores the context, URL, body and callback in package-visible
 * fields, which the GET subclass in this package reuses along with the static replaceBase and
 * readJson helpers. doInBackground rewrites the URL, sets up the connection, writes the body and
 * reads the reply. Any exception becomes a null result, which onPostExecute reports as a false
 * success flag. An AsyncTask instance can be executed only once, so each request needs a new task.
 */
package com.galrira.akoilamp.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galrira.akoilamp.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

/**
 * Posts the JSON body to the server and hands the reply's JSON, or null on any failure, to the
 * callback on the main thread. The JVM property "akoilamp.server", when set, replaces the URL's
 * scheme and host and keeps its path.
 */
public class SendPostAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "SendPostAsyncTask";

    /**
     * Package-private so SendGetAsyncTask can read mUrl and mBody; a null body fails inside the
     * try of doInBackground and so ends as a null result.
     */
    Context mContext;
    String mUrl;
    JSONObject mBody;
    CustomCallback mCallback;

    public SendPostAsyncTask(Context context, String url, JSONObject body, CustomCallback callback) {
        this.mContext = context;
        this.mUrl = url;
        this.mBody = body;
        this.mCallback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            // With the property unset the URL is used as given; with it set, only the scheme, host
            // and port are swapped, as the replaceBase example shows.
            URL url = new URL(replaceBase(mUrl, System.getProperty("akoilamp.server")));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Server certificates are checked by MyTrustManager, built with the stored
                // context, in place of the platform's default trust managers; the null key
                // managers and random source fall back to the defaults.
                sslContext.init(null, new TrustManager[]{new MyTrustManager(mContext)}, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Needed before getOutputStream, which otherwise refuses to open a request body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The try-with-resources closes the stream, finishing the body before readJson asks
            // for the response.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(mBody.toString().getBytes("UTF-8"));
            }
            return readJson(conn);
        } catch (Exception e) {
            // Malformed URLs, timeouts after 10 s, HTTP error statuses (getInputStream throws for
            // them) and non-JSON replies all end here.
            MyLog.log(TAG, "doInBackground: " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // Success means only that some JSON object arrived, so a reply that reports an error in
        // its own fields still comes with true.
        mCallback.completionHandler(response != null, response);
    }

    /**
     * Swaps the scheme and host of url for base when base is set, e.g. https://host/prod/login
     * with http://127.0.0.1:8080 gives http://127.0.0.1:8080/prod/login.
     */
    static String replaceBase(String url, String base) throws Exception {
        // A null or empty base leaves the URL untouched.
        if (base == null || base.isEmpty()) {
            return url;
        }
        URL u = new URL(url);
        return base + u.getFile();
    }

    /**
     * Reads the whole reply into memory, decodes it as UTF-8 and parses it as one JSON object, so
     * an empty body or a top-level array throws. The finally block disconnects even when reading
     * or parsing fails.
     */
    static JSONObject readJson(HttpURLConnection conn) throws Exception {
        try (InputStream is = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read may return fewer than 4096 bytes, so only the first n are copied; -1 marks the
            // end of the stream.
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
