package com.pelsarex.android.connectap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelsarex.android.connectap.activity.LoginActivity;
import com.pelsarex.android.connectap.encryptionAndDecryption.RijndaelCrypt;
import com.pelsarex.android.connectap.notificationgcm.GCMIntentService;
import com.pelsarex.android.connectap.utils.Global;
import com.pelsarex.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server), started once on a
 * free port and reset before each test. The app under test is one device; other students are
 * driven over HTTP, as their own devices would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    static {
        try {
            server = new StubServer(0);
            server.start();
            System.setProperty("connect.server", server.url());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void resetServer() throws Exception {
        server.reset();
        // a new app each test, as for the platform's broadcasts: no receiver of an earlier test stays
        java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Connect", Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------ waiting on the app

    /** Runs the main looper (Volley and Picasso deliver there) until the condition holds. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the requests in flight finish. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        idleUntil("the app to settle", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the app to start an activity of this class; other starts on the way are passed over. */
    protected Intent nextStarted(Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        idleUntil(screen.getSimpleName() + " to start", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start that activity, then starts it as Android would. */
    protected <T extends Activity> T follow(Class<T> screen) {
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    protected void awaitToast(String text) {
        idleUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void clickItem(android.widget.ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Answers the gallery a screen opened with a 300x200 picture, then runs the crop screen it opens. */
    protected void pickPicture(Activity screen) throws Exception {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(screen);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        java.io.File file = new java.io.File(app.getCacheDir(), "gallery.jpg");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Runs the SendMessageService the app started, as Android would. */
    protected com.pelsarex.android.connectap.chat.SendMessageService runSendService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(com.pelsarex.android.connectap.chat.SendMessageService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(com.pelsarex.android.connectap.chat.SendMessageService.class, started).create().startCommand(0, 1).get();
    }

    /** Rohan (of ashaWithFriendRohan) sends Asha a message from his device; returns its message id. */
    protected String rohanSays(JSONObject rohan, String text) throws Exception {
        return new JSONObject(post("/backend/api.chat/conversations/messages/send", "access_token", rohan.getString("access_token"),
                "profile", prefs.getString("user", null), "message", text, "custom_token", "1")).getString("message_id");
    }

    /** Waits until the server holds n pushes for a device, and takes them. */
    protected static java.util.List<String> awaitPushes(String pushId, int n) {
        final java.util.List<String> taken = new java.util.ArrayList<>();
        idleUntil(n + " pushes for " + pushId, () -> {
            taken.addAll(server.takePushes(pushId));
            return taken.size() >= n;
        });
        return taken;
    }

    // ------------------------------------------------------------ pushes

    /** This device's push id, as the app registers it at login. */
    protected String pushId() throws Exception {
        return GoogleCloudMessaging.getInstance(app).register(com.pelsarex.android.connectap.utils.CommonUtils.GCM_SENDER_ID);
    }

    /** Delivers the pushes waiting for this device as the push host does, and runs GCMIntentService on each. */
    protected int deliverPushes() throws Exception {
        int n = 0;
        for (String payload : server.takePushes(pushId())) {
            deliver(payload);
            n++;
        }
        settle();
        return n;
    }

    /** Hands one payload to GCMMessageReceiver as the push host does, and runs the service it starts. */
    protected void deliver(String payload) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", payload));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    // ------------------------------------------------------------ other students' devices (HTTP)

    protected static String post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(params.length == 0 ? "GET" : "POST");
        if (params.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        return bytes.toString("UTF-8");
    }

    /** A token for a pre-login call, encrypted as the screen with this key does. */
    protected static String token(String key) throws Exception {
        return RijndaelCrypt.encrypt(new JSONObject(post("/app.api.createprofile/token")).getString("token"), key);
    }

    /** The nonce of an OTP sent to this number and confirmed, as CongratsActivity and OTPActivity get it. */
    protected static String confirmedNonce(String mobile) throws Exception {
        String token = token("REPLACE_WITH_KEY");
        post("/app.recursive/api.signup/verify/otp", "token", token, "mobile_number", mobile);
        return new JSONObject(post("/app.recursive/api.signup/verify/otp/confirm", "token", token,
                "mobile_number", mobile, "otp", server.lastOtp(mobile))).getString("nonce");
    }

    /** Signs a student up as the sign-up screens would (OTP read from the server). */
    protected static void register(String roll, String first, String last, String mobile, String password) throws Exception {
        post("/app.recursive/api.signup/profile/create", "nonce", confirmedNonce(mobile), "roll_number", roll, "first_name", first,
                "last_name", last, "email", first.toLowerCase() + "@example.org", "phone", mobile, "gender", "guy", "password", password);
    }

    /** Logs a student in from another device; returns id and access_token, or errormsg. */
    protected static JSONObject loginElsewhere(String roll, String password, String pushId) throws Exception {
        return new JSONObject(post("/app.recursive/api.login/authenticate/profile", "token", token("YOUR_AES_KEY_16B"),
                "login_credential", roll, "login_password", password, "push_id", pushId, "push_type", "android"));
    }

    /**
     * Asha (CS1001) logged in on this device and Rohan (CS1002, skills Java and SQL) logged in on
     * "rohan-device", friends on the server. Returns Rohan's login (id, access_token).
     */
    protected JSONObject ashaWithFriendRohan() throws Exception {
        register("CS1001", "Asha", "Verma", "9000000001", "secret");
        register("CS1002", "Rohan", "Mehta", "9000000002", "secret");
        JSONObject rohan = loginElsewhere("CS1002", "secret", "rohan-device");
        post("/corouter.recursive/api.endorsement/create", "access_token", rohan.getString("access_token"), "skills[0]", "Java", "skills[1]", "SQL");
        loginHere("CS1001", "secret");
        nextStarted(com.pelsarex.android.connectap.skill.SearchSkillsActivity.class);
        befriendAsha(rohan);
        server.takePushes(pushId());
        server.takePushes("rohan-device");
        return rohan;
    }

    /** Presses a list row as a finger does for a long press, then lifts the finger. */
    protected static void longPress(android.widget.ListView list, int row) {
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        float x = child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a list down as a finger does: its spinner shows and its refresh listener runs. */
    protected static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The live network threads of Volley request queues (each queue starts its own). */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    /** Scrolls a list to this row and lets it lay out and tell its scroll listener. */
    protected static void scroll(android.widget.ListView list, int first) {
        list.setSelection(first);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types a search a letter at a time, faster than the server answers, then waits until the list
     * shows the server's matches for the whole text, each once.
     */
    protected void searchByLetter(EditText field, final android.widget.ListView list, String path, String key, String text) throws Exception {
        for (int i = 1; i <= text.length(); i++) {
            field.setText(text.substring(0, i));
        }
        final String matches = post(path, "access_token", myToken(), key, text);
        java.util.function.Supplier<String> shown = () -> {
            org.json.JSONArray items = new org.json.JSONArray();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                items.put(list.getAdapter().getItem(i));
            }
            return items.toString();
        };
        idleUntil("the matches of " + text, () -> matches.equals(shown.get()));
        settle();
        assertEquals(matches, shown.get());
    }

    /** The fragment of this class in a tabbed screen. */
    protected static <T extends android.support.v4.app.Fragment> T fragment(android.support.v7.app.AppCompatActivity screen, Class<T> type) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Another student (a login) asks Asha, logged in here, to be friends and she accepts, over HTTP. */
    protected void befriendAsha(JSONObject other) throws Exception {
        post("/corouter.recursive/api.friend/friend/requests/send", "access_token", other.getString("access_token"), "friend", prefs.getString("user", null));
        String relation = new org.json.JSONArray(post("/corouter.recursive/api.friend/friend/requests/list", "access_token", myToken()))
                .getJSONObject(0).getString("id");
        post("/corouter.recursive/api.friend/friend/requests/verdict", "access_token", myToken(), "relation_id", relation, "verdict", "YAY");
    }

    protected String myToken() {
        return prefs.getString("token", null);
    }

    /** Logs a student in on this device through LoginActivity, as after MainActivity's roll check. */
    protected LoginActivity loginHere(String roll, String password) throws Exception {
        ((Global) app).setRollNo(roll);
        prefs.edit().putString("TokenMainActivity", token("YOUR_AES_KEY_16B")).commit();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.password_editText, password);
        click(login, R.id.login_next_imageView);
        return login;
    }
}
