package com.cyretor.sdk.zombieLib;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * queue for network connection group
 */
public class ConnectionQueue {
    private ZombieLibStore store_;
    private String appKey_;
    private String serverURL_;
    private Context context_;
    private DeviceId deviceId_;
    private ExecutorService executor_;
    private Future<?> connectionProcessorFuture_;
    private String sessionToken;

    /**
     * return the application key for this queue
     * @return application key for this queue
     */
    String getAppKey() {
        return appKey_;
    }

    /**
     * sets the application key for this queue
     * @param appKey
     */
    void setAppKey(final String appKey) {
        appKey_ = appKey;
    }

    /**
     * returns the application context for this queue
     * @return application context for this queue
     */
    Context getContext() {
        return context_;
    }

    /**
     * sets the application context for this queue
     * @param context
     */
    void setContext(final Context context) {
        context_ = context;
    }

    /**
     * returns the server URL for this queue
     * @return server URL for this queue
     */
    String getServerURL() {
        return serverURL_;
    }
    /**
     * sets the server URL for this queue
     * @param serverURL
     */
    void setServerURL(final String serverURL) {
        serverURL_ = serverURL;
    }

    /**
     * returns the zombieLibStore for this queue
     * @return the zombieLibStore for this queue
     */
    ZombieLibStore getZombieLibStore() {
        return store_;
    }
    /**
     * sets the zombieLibStore for this queue
     * @param zombieLibStore
     */
    void setZombieLibStore(final ZombieLibStore zombieLibStore) {
        store_ = zombieLibStore;
    }

    /**
     * returns device id for this queue
     * @return device id for this queue
     */
    DeviceId getDeviceId() {
        return deviceId_;
    }

    /**
     * sets the device id for this queue
     * @param deviceId
     */
    public void setDeviceId(DeviceId deviceId) {
        this.deviceId_ = deviceId;
    }

    /**
     * used to check if the ConnectionQueue is already initiated
     */
    void checkInternalState() {
        // Context, app key, store and a valid server URL must all be set before any request is
        // queued; otherwise IllegalStateException is thrown.
        if (context_ == null) {
            throw new IllegalStateException("context has not been set");
        }
        if (appKey_ == null || appKey_.length() == 0) {
            throw new IllegalStateException("app key has not been set");
        }
        if (store_ == null) {
            throw new IllegalStateException("zombieLib store has not been set");
        }
        if (serverURL_ == null || !ZombieLib.isValidURL(serverURL_)) {
            throw new IllegalStateException("server URL is not valid");
        }
    }

    /**
     * Used to queue a new session request
     */
    void beginSession() {
        // The session token is the SHA-512 hex of app key + OpenUDID id + current timestamp. Each
        // beginSession makes a new one, and later update, end and event requests reuse it.
        DeviceId adid = new DeviceId(DeviceId.Type.OPEN_UDID);
        String auxToken = appKey_ + adid.getId() + ZombieLib.currentTimestamp();
        sessionToken = sha2token(auxToken);
        // The token above is replaced before this check, so it changes even when the check throws.
        checkInternalState();
        String data =
                "app_key=" + appKey_
                        + "&timestamp=" + ZombieLib.currentTimestamp()
                        + "&sdk_version=1.0"
                        + "&begin_session=1"
                        + "&locale=" + DeviceInfo.getLocale()
                        + "&timezone=" + DeviceInfo.getTimeZone()
                        + "&metrics=" + DeviceInfo.getMetrics(context_)
                        + "&device_id=" + OpenUDIDAdapter.getOpenUDID()
                        + "&session_id=" + sessionToken;

        // The begin request is queued only when an OpenUDID id exists, but tick still runs either
        // way.
        if(adid.getId() != null) {
            store_.addConnection(data);
        }
        tick();
    }

    /**
     * Hex-encoded SHA-512 digest of the given string, or null if SHA-512 is unavailable
     */
    private String sha2token(String auxToken){

        String token = null;
        try {
            byte[] mb;
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            // getBytes() uses the platform default charset, so the digest depends on that encoding
            // for non-ASCII keys.
            md.update(auxToken.getBytes());
            mb = md.digest();
            token = "";
            for (int i = 0; i < mb.length; i++) {
                byte temp = mb[i];
                // toHexString sign-extends negative bytes, and the padding plus last-two-chars
                // keep exactly two digits: 0x05 gives "5" then "05", and -128 gives "ffffff80"
                // then "80". The 64 digest bytes give 128 characters.
                String s = Integer.toHexString(new Byte(temp));
                while (s.length() < 2) {
                    s = "0" + s;
                }
                s = s.substring(s.length() - 2);
                token += s;
            }
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                token = null;
        }
        return token;
    }

    /**
     * Used to queue an update session request
     * @param duration duration for this session
     */
    void updateSession(final int duration) {
        checkInternalState();
        // A duration of zero or less queues nothing and does not tick.
        if (duration > 0) {
            String data =
                    "app_key=" + appKey_
                            + "&timestamp=" + ZombieLib.currentTimestamp()
                            + "&session_duration=" + duration
                            + "&locale=" + DeviceInfo.getLocale()
                            + "&timezone=" + DeviceInfo.getTimeZone()
                            + "&device_id=" + OpenUDIDAdapter.getOpenUDID()
                            + "&session_id=" + sessionToken;

            store_.addConnection(data);
            tick();
        }
    }

    /**
     * Used to queue an end session request
     * @param duration duration for this session
     */
    void endSession(final int duration) {
        checkInternalState();
        String data =
                "app_key=" + appKey_
                        + "&timestamp=" + ZombieLib.currentTimestamp()
                        + "&end_session=1"
                        + "&locale=" + DeviceInfo.getLocale()
                        + "&timezone=" + DeviceInfo.getTimeZone()
                        + "&device_id=" + OpenUDIDAdapter.getOpenUDID()
                        + "&session_id=" + sessionToken;
        // The end request is always queued; the duration is added only when positive.
        if (duration > 0) {
            data += "&session_duration=" + duration;
        }
        store_.addConnection(data);
        tick();
    }

    /**
     * Used in order to send the user's data
     */
    void userData() {
        checkInternalState();
        String userdata = UserData.getDataForRequest();

        // An empty string queues nothing; anything else is appended unchanged right after the
        // timestamp value.
        if(!userdata.equals("")) {
            String data =
                    "app_key=" + appKey_
                            + "&timestamp=" + ZombieLib.currentTimestamp()
                            + userdata;

            store_.addConnection(data);
            tick();
        }
    }

    /**
     * Used in order to send the given events
     */
    void recordEvents(final String events) {
        checkInternalState();
        String data =
                "app_key=" + appKey_
                        + "&timestamp=" + ZombieLib.currentTimestamp()
                        + "&locale=" + DeviceInfo.getLocale()
                        + "&timezone=" + DeviceInfo.getTimeZone()
                        + "&session_id=" + sessionToken
                        + "&events=" + events;
        store_.addConnection(data);
        tick();
    }

    void ensureExecutor () {
        if(executor_ == null) {
            // A single worker thread means queued connections are sent one processor at a time.
            executor_ = Executors.newSingleThreadExecutor();
        }
    }

    void tick() {
        ZombieLibIsZombie zl = new ZombieLibIsZombie(context_, this.getAppKey());
        // Until the ZombieLibIsZombie check is done, a tick only starts that check and submits
        // nothing; queued connections wait for a later tick.
        if(!zl.isChecked()){
            zl.checkIfIsZombie();
        }
        else {
            // At most one ConnectionProcessor runs at once; a new one starts only when the store
            // has connections and the previous future is absent or done.
            if (!store_.isEmptyConnections() && (connectionProcessorFuture_ == null || connectionProcessorFuture_.isDone())) {
                ensureExecutor();

                connectionProcessorFuture_ = executor_.submit(new ConnectionProcessor(serverURL_, store_, deviceId_));
            }
        }
    }

    /**
     * returns the executor used to process connections
     * @return the executor used to process connections
     */
    ExecutorService getExecutor() {
        return executor_;
    }

    /**
     * sets the executor used to process connections
     * @param executor executor to use
     */
    void setExecutor(ExecutorService executor) {
        executor_ = executor;
    }

    /**
     * returns the future of the running connection processor
     * @return the future of the running connection processor
     */
    Future<?> getConnectionProcessorFuture() {
        return connectionProcessorFuture_;
    }

    /**
     * sets the future of the running connection processor
     * @param connectionProcessorFuture future to use
     */
    void setConnectionProcessorFuture(Future<?> connectionProcessorFuture) {
        this.connectionProcessorFuture_ = connectionProcessorFuture;
    }
}
