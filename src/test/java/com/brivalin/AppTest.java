package com.brivalin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalin.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import server.BackendServer;
import server.PaidSubscriptions;

/**
 * Base for the app's tests: starts the backend stand-in once, and helps wait for answers that
 * Volley, AsyncTask and the stand-ins post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String ADMIN = "admin@brivalin.test";
    protected static final String PROVIDER = "provider@brivalin.test";

    @BeforeClass
    public static void startBackend() {
        BackendServer.start(8089);
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** The device answers an id, as a phone does (Robolectric's answers none). */
    @Before
    public void setUpDevice() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("358240051111110");
    }

    /**
     * The support library's Snackbar queue is static and its timeouts are posted to the main
     * looper, which each test starts empty: begin every test with a fresh queue.
     */
    @Before
    public void resetSnackbarQueue() throws Exception {
        java.lang.reflect.Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, but each test has its own
     * folders: every test starts with none remembered.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Volley's request threads now running. */
    protected static Set<Thread> volleyThreads() {
        Set<Thread> out = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.android.volley.")) {
                out.add(t);
            }
        }
        return out;
    }

    /** Waits for the next activity the app starts, and answers its intent. */
    protected static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The text of the Snackbar the activity shows, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static void waitForSnackbar(Activity activity, String text) throws Exception {
        waitFor(() -> text.equals(snackbar(activity)));
    }

    /** Logs in through LoginActivity and answers the intent of the screen it opens. */
    protected static Intent logIn(String email, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtUsername, email);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        return nextStarted();
    }

    /**
     * A new customer made on the backend: signed up, then verified and subscribed as asked.
     * Answers the e-mail; the password is "secret1".
     */
    protected static String newCustomer(boolean verified, boolean subscribed) throws Exception {
        String email = "driver-" + UUID.randomUUID().toString().substring(0, 8) + "@brivalin.test";
        String boundary = "b0undary";
        StringBuilder body = new StringBuilder();
        String[][] fields = {{"first_name", "Dan"}, {"last_name", "Driver"}, {"email", email},
                {"password", md5("secret1")}, {"phone_no", "+447700900123"}, {"vehicleRegNo", "AB12 CDE"},
                {"employeer", "Uber"}, {"device_udid", ""}, {"device_type", "Android"}, {"device_id", ""}};
        for (String[] f : fields) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        JSONObject user = post("signup", body.toString(), "multipart/form-data; boundary=" + boundary, null)
                .getJSONObject("data");
        String id = user.getString("user_master_id");
        String token = user.getString("token");
        if (verified) {
            post("check_verification_code", "user_master_id=" + id + "&verification_code="
                    + BackendServer.lastCode(email), null, token);
        }
        if (subscribed) {
            PaidSubscriptions.set(true);
            try {
                post("create_subscription", "user_master_id=" + id + "&stripe_token=tok_test", null, token);
            } finally {
                PaidSubscriptions.set(false);
            }
        }
        return email;
    }

    protected static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static JSONObject post(String endpoint, String body, String type, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:8089/api/" + endpoint).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", type != null ? type : "application/x-www-form-urlencoded");
        conn.setRequestProperty("key", "brivalin-local-server-key");
        if (token != null) {
            conn.setRequestProperty("token", token);
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
