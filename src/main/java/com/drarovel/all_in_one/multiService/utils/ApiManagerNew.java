/*
 * Posts form-encoded requests on a new background thread and reports back through an APIFETCHER.
 * _post first flags the call as running, then reads the bearer token from SessionManager, sends
 * the encoded params and reads the whole body. SingletonGson then judges the body by its result
 * field. Back on the activity's UI thread, it clears the running flag and calls either
 * onFetchComplete with the raw JSON text or onFetchResultZero with a message. Each call gets its
 * own thread, so overlapping calls may answer in any order; the methodName tag tells them apart.
 */
package com.drarovel.all_in_one.multiService.utils;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ApiManagerNew {

    /** Root of the app's API; tests and the start point it at a stand-in. */
    public static String API_ROOT = "https://api.example/multi-service-v2/public/api/";

    public interface APIFETCHER {
        /**
         * modal receives the answer's raw JSON String, not a parsed object, so the listener parses
         * it itself.
         */
        void onFetchComplete(Object modal, String methodname);

        /**
         * running is 1 when a call starts, on the caller's thread, and 0 on the UI thread just
         * before that call's result callback.
         */
        void onAPIRunningState(int running, String methodname);

        /**
         * fail holds the server's message, an empty string when the answer has no message, or the
         * text of a caught exception.
         */
        void onFetchResultZero(String methodname, String fail);
    }

    private final Activity activity;
    private final APIFETCHER apiFetcher;

    public ApiManagerNew(Activity activity, APIFETCHER apiFetcher) {
        this.activity = activity;
        this.apiFetcher = apiFetcher;
    }

    // Posts params as a form with the session's access token; answers on the main thread.
    public void _post(String methodName, String url, Map<String, String> params, SessionManager sessionManager) {
        apiFetcher.onAPIRunningState(1, methodName);
        // Read on the calling thread before the worker starts; with no token stored, the header
        // carries "Bearer null".
        String token = sessionManager.getUserDetails().get(SessionManager.KEY_ACCESS_TOKEN);
        new Thread(() -> {
            String text = null;
            String fail;
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Separators go only between pairs, so two params give a=1&b=2 with no
                    // trailing ampersand.
                    if (form.length() > 0) form.append('&');
                    // Keys and values are URL-encoded as UTF-8; a null key or value throws here
                    // and is reported through onFetchResultZero.
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // HttpURLConnection throws from getInputStream on an error status, so such answers
                // reach the catch without a body being read.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                } finally {
                    connection.disconnect();
                }
                String answerText = body.toString("UTF-8");
                JsonObject answer = SingletonGson.getInstance().fromJson(answerText, JsonObject.class);
                // Only a numeric result equal to 1 counts as success; a missing, zero or other
                // result leaves text null. A non-numeric result throws into the catch.
                if (answer.has("result") && answer.get("result").getAsInt() == 1) text = answerText;
                // Read even on success, but an exception here or later leaves an already set text
                // in place, so the success path still runs.
                fail = answer.has("message") ? answer.get("message").getAsString() : "";
            } catch (Exception e) {
                // String concatenation turns a null exception message into the text "null".
                fail = "" + e.getMessage();
            }
            // The lambda needs effectively final locals, and text and fail are each assigned in
            // more than one place.
            String json = text, message = fail;
            // Callbacks run on the UI thread so listeners may touch views; the running flag drops
            // before the result arrives.
            activity.runOnUiThread(() -> {
                apiFetcher.onAPIRunningState(0, methodName);
                if (json != null) apiFetcher.onFetchComplete(json, methodName);
                else apiFetcher.onFetchResultZero(methodName, message);
            });
        }).start();
    }
}
