/*
 * Builds a JSON body of the form {"to": token, "data": {title, text, _moveto}} and posts it to
 * Constants.FCM_SEND_URL with the server key. sendSingleDevicePush returns at once, while the
 * request runs on AsyncTask's shared thread pool. Failures in either step are only printed, and
 * the caller gets no result.
 */
package com.brivalin.common;

import android.content.Context;
import android.os.AsyncTask;

import com.brivalin.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a chat message as a push to one device through the FCM send endpoint. The data payload
 * carries _moveto so that a tap on the notification opens the right screen.
 */
public class SendPush {

    public static final String _moveto = "_moveto";
    public static final String _moveto_val = "chat";

    public void sendSingleDevicePush(Context context, final String token, final String message) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", context.getString(R.string.app_name));
            data.put("text", message);
            data.put(_moveto, _moveto_val);
            // The body is built on the calling thread, so a JSON error surfaces in the catch below
            // and no request is sent.
            final JSONObject body = new JSONObject();
            body.put("to", token);
            body.put("data", data);
            // Network I/O is not allowed on Android's main thread, so the post is handed to the
            // pool. The body is final so the Runnable can capture it.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    post(body.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void post(String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Constants.FCM_SEND_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The header is sent in the form "key=" followed by the server key.
            conn.setRequestProperty("Authorization", "key=" + Constants.FCM_Server_key);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws an IOException here for HTTP error statuses, so a rejected
            // push ends in the catch. The response body is read only to be logged.
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[1024];
            int n;
            StringBuilder sb = new StringBuilder();
            while ((n = in.read(buf)) > 0) {
                sb.append(new String(buf, 0, n, "UTF-8"));
            }
            in.close();
            Utils.printLog("!_@@_push_resp", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
