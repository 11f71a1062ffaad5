package com.mivano.multiplayer.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivano.gameserver.GameServer;
import com.mivano.gameserver.Outbox;
import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.WebServiceInterface;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.RegisterInfo;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.GameTestSupport;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the account, friends and challenge tests share: the stand-in game server at the app's
 * PRO_WS_URL, waiting while the app's background calls finish, and a second device (another
 * player) that speaks the same SOAP and socket protocols as the app.
 */
final class AccountSteps {

    static final List<String> LOGOS = Arrays.asList("adidas", "audi", "bmw", "ferrari", "ikea", "kodak", "lego");
    static final String WS_URL = "http://127.0.0.1:8090/public/WS.php";

    private AccountSteps() {
    }

    /** A clean device and a fresh stand-in server (another run may hold port 8090 for a while). */
    static GameServer freshDeviceAndServer() throws Exception {
        GameTestSupport.freshDevice();
        // the app starts with none of its screens in front
        QuizEngineApplication.activityPaused();
        SimpleFacebook.setProfile(null);
        SimpleFacebook.setFriends(new ArrayList<Profile>());
        SimpleFacebook.getInstance(null).logout(new com.sromku.simple.fb.listeners.OnLogoutListener() {
            public void onLogout() {
            }

            public void onException(Throwable throwable) {
            }

            public void onFail(String reason) {
            }

            public void onThinking() {
            }
        });
        setDeviceId("device-of-this-phone");
        long start = System.currentTimeMillis();
        long end = start + 120000;
        while (true) {
            try {
                GameServer server = GameServer.start(8090, 0, LOGOS);
                if (System.currentTimeMillis() - start > 1000)
                    System.out.println("waited " + (System.currentTimeMillis() - start) + " ms for port 8090");
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    static void tearDown(GameServer server) {
        if (NetworkController.singleton != null) {
            NetworkController.singleton.disconnect();
            NetworkController.singleton = null;
        }
        if (server != null)
            server.stop();
    }

    static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most the given time. */
    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another screen, and returns that intent. */
    static Intent waitForNextStarted(Activity from, long millis) {
        AtomicReference<Intent> next = new AtomicReference<Intent>();
        waitFor("a screen started by " + from.getClass().getSimpleName(), millis, () -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Waits for a dialog other than the given one to show. */
    static Dialog waitForDialog(Dialog notThis, long millis) {
        waitFor("a dialog", millis, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != notThis && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens a screen as the device does: one that finishes in onCreate is destroyed without being
     * started or resumed (Robolectric's setup() would resume it anyway).
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
            if (controller.get().isFinishing())
                controller.destroy();
            else
                controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the activity started last. */
    static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        return open(next);
    }

    /** A finger's tap (down, up) on the view: what a QuizEngineButton that is switched off ignores. */
    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog that holds the given view. */
    static Dialog waitForDialogWith(int viewId, long millis) {
        waitFor("a dialog", millis, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void type(TextView field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    /** The texts a view tree shows, in order. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view instanceof TextView)
            found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The view in the tree that shows the given text (a button without an id). */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withTextOrNull(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private static View withTextOrNull(View root, String text) {
        try {
            return withText(root, text);
        } catch (AssertionError e) {
            return null;
        }
    }

    /**
     * The main menu's Multiplayer button with a registered player: the Lobby, once the match
     * server has answered that the player is in no match.
     */
    static Lobby enterLobby() {
        com.mivano.quizengine.ui.MainActivity main = GameTestSupport.launch();
        main.findViewById(com.mivano.quizengine.R.id.main_activity_multiplayer_button).performClick();
        Lobby lobby = follow(main);
        waitFor("the match server's answer", 10000, () -> NetworkController.singleton.getState()
                == NetworkController.NetworkState.NetworkStateReceivedMatchStatus);
        return lobby;
    }

    /**
     * Registers the name with the app's RegisterTask from this phone and keeps the user as
     * Landing does: what the phone has after registering and skipping the e-mail.
     */
    static Usuario registerInApp(String name) {
        RegisterInfo info = new RegisterInfo(name, false, "facebookID", "1.0",
                UserManagementHelper.getCountryISOCODE(), "avatar_60.png", UserManagementHelper.getDeviceId());
        Replies replies = new Replies();
        new WebServicesCalls.RegisterTask(new WeakReference<WebServiceInterface>(replies), info).run();
        Respuesta reply = replies.await("registerCallback");
        assertTrue(reply.getExito());
        Usuario usuario = WebServicesCalls.getGson().fromJson(reply.getData(), Usuario.class);
        UserManagementHelper.setUsuario(usuario);
        return usuario;
    }

    /** A caller of the app's web service tasks that keeps each answer under its callback's name. */
    static final class Replies implements WebServiceInterface {
        private final java.util.Map<String, Respuesta> answers = new java.util.HashMap<String, Respuesta>();

        /** Waits for the named callback; its answer (a null Respuesta fails the wait). */
        Respuesta await(String callback) {
            waitFor(callback, 12000, () -> answers.get(callback) != null);
            return answers.get(callback);
        }

        private void keep(String callback, Respuesta respuesta) {
            answers.put(callback, respuesta);
        }

        public void savePlayedMatchTaskCallback(Respuesta r) { keep("savePlayedMatchTaskCallback", r); }
        public void acceptChallengeTaskCallback(Respuesta r) { keep("acceptChallengeTaskCallback", r); }
        public void loginCallback(Respuesta r) { keep("loginCallback", r); }
        public void getFriendsCallback(Respuesta r) { keep("getFriendsCallback", r); }
        public void challengeFriendCallback(Respuesta r) { keep("challengeFriendCallback", r); }
        public void removeFriendCallback(Respuesta r) { keep("removeFriendCallback", r); }
        public void checkRecoveryCodeCallback(Respuesta r) { keep("checkRecoveryCodeCallback", r); }
        public void sendRecoveryCodeCallback(Respuesta r) { keep("sendRecoveryCodeCallback", r); }
        public void rematchStartCallback(Respuesta r) { keep("rematchStartCallback", r); }
        public void registerCallback(Respuesta r) { keep("registerCallback", r); }
        public void randomMatchRequestCallback(Respuesta r) { keep("randomMatchRequestCallback", r); }
        public void checkCredentialsCallback(Respuesta r) { keep("checkCredentialsCallback", r); }
        public void searchFriendCallback(Respuesta r) { keep("searchFriendCallback", r); }
        public void removeRandomMatchRequestCallback(Respuesta r) { keep("removeRandomMatchRequestCallback", r); }
        public void removeMatchCallback(Respuesta r) { keep("removeMatchCallback", r); }
        public void getHistoricalMatchesCallback(Respuesta r) { keep("getHistoricalMatchesCallback", r); }
        public void updateUserInfoCallback(Respuesta r) { keep("updateUserInfoCallback", r); }
    }

    /** Another player's phone: its own SOAP calls and its own match-server connection. */
    static final class OtherPhone {
        final String name;
        String token;
        private Socket socket;
        private DataInputStream in;
        private DataOutputStream out;

        private OtherPhone(String name) {
            this.name = name;
        }

        /** Registers the name from another phone (device id as given, null for none). */
        static OtherPhone register(String name, String deviceId) throws IOException {
            return register(name, deviceId, null);
        }

        /** Registers the name from another phone, with Facebook when a Facebook id is given. */
        static OtherPhone register(String name, String deviceId, String facebookId) throws IOException {
            OtherPhone phone = new OtherPhone(name);
            JsonObject request = new JsonObject();
            request.addProperty("user_name", name);
            request.addProperty("facebook_registered", facebookId != null);
            if (facebookId != null)
                request.addProperty("facebook_id", facebookId);
            request.addProperty("app_version", "1.0");
            request.addProperty("profile_image", "avatar_60.png");
            if (deviceId != null)
                request.addProperty("device_id", deviceId);
            request.addProperty("game_name", "Logos Quiz");
            JsonObject reply = soap("register", "register_info", request);
            assertTrue(reply.toString(), reply.get("exito").getAsBoolean());
            phone.token = JsonParser.parseString(reply.get("data").getAsString()).getAsJsonObject().get("token").getAsString();
            return phone;
        }

        /** Calls an operation as this player (user_name and token added). */
        JsonObject call(String op, String property, JsonObject request) throws IOException {
            request.addProperty("user_name", name);
            request.addProperty("token", token);
            request.addProperty("game_name", "Logos Quiz");
            return soap(op, property, request);
        }

        void setEmail(String email) throws IOException {
            JsonObject user = new JsonObject();
            user.addProperty("email", email);
            assertTrue(call("updateUserInfo", "user_info", user).get("exito").getAsBoolean());
        }

        /** Connects to the match server as this player; returns the first message type answered. */
        byte connect(String address) throws IOException {
            int colon = address.lastIndexOf(':');
            socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            byte[] id = name.toLowerCase().getBytes(StandardCharsets.UTF_8);
            out.writeInt(1 + 4 + id.length);
            out.writeByte(0);
            out.writeInt(id.length);
            out.write(id);
            out.flush();
            return nextMessage()[0];
        }

        /** StartMatch for the match the web service paired (its CreatingMatch JSON), as the app sends it. */
        void sendStartMatch(String matchJson, String... userNames) throws IOException {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            DataOutputStream frame = new DataOutputStream(bytes);
            frame.writeByte(2);
            frame.writeByte(userNames.length);
            for (String userName : userNames)
                writeString(frame, userName);
            writeString(frame, matchJson);
            out.writeInt(bytes.size());
            out.write(bytes.toByteArray());
            out.flush();
        }

        private static void writeString(DataOutputStream frame, String text) throws IOException {
            byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
            frame.writeInt(utf8.length);
            frame.write(utf8);
        }

        /** The next frame the match server sends this player. */
        byte[] nextMessage() throws IOException {
            int length = in.readInt();
            byte[] frame = new byte[length];
            in.readFully(frame);
            return frame;
        }

        void close() throws IOException {
            if (socket != null)
                socket.close();
        }
    }

    /**
     * A GCM push reaching this phone: GCM's broadcast, its receiver, and the app's
     * GCMIntentService handling the intent the receiver started.
     */
    static void deliverPush(Outbox.Push push) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.addCategory(app.getPackageName());
        gcm.putExtra("message", push.message);
        gcm.putExtra("extra_fields", push.extraFields);
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("GCM's receiver starts the app's service", service);
        Robolectric.buildIntentService(com.mivano.logosquiz.GCMIntentService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a SOAP 1.1 call as the app's ksoap2 transport does; returns the Respuesta JSON. */
    static JsonObject soap(String op, String property, JsonObject request) throws IOException {
        String body = "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header/><v:Body>"
                + "<n0:" + op + " xmlns:n0=\"http://localhost/public/WS/\"><" + property + ">"
                + request.toString().replace("&", "&amp;").replace("<", "&lt;")
                + "</" + property + "></n0:" + op + "></v:Body></v:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(WS_URL).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String xml;
        try (InputStream stream = connection.getInputStream()) {
            xml = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher result = Pattern.compile("<" + op + "Result>(.*)</" + op + "Result>", Pattern.DOTALL).matcher(xml);
        assertTrue(xml, result.find());
        String json = result.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
