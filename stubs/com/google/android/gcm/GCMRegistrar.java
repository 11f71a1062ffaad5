// Stand-in for Google's GCM client library (gcm.jar, never served): there are no Google services
// here. The checks pass; register() makes a local registration id and hands it, as GCM's
// REGISTRATION intent, to the app's <package>.GCMIntentService; the id and the "registered on the
// app server" flag (with its lifespan) are kept in SharedPreferences. As in GCM, register() also
// registers the receiver of retry requests (which registers again), and onDestroy() unregisters it.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String ACTION_RETRY = "com.google.android.gcm.intent.RETRY";

    private static final String PREFS = "com.google.android.gcm";
    private static final String REG_ID = "regId";
    private static final String ON_SERVER = "onServer";
    private static final String ON_SERVER_SINCE = "onServerSince";
    private static final String ON_SERVER_LIFESPAN = "onServerLifespan";

    private static BroadcastReceiver retryReceiver;
    private static Context retryContext;

    private GCMRegistrar() {
    }

    /** Passes: no Google services are needed here. */
    public static void checkDevice(Context context) {
    }

    /** Passes: the manifest names GCMBroadcastReceiver and the app's GCMIntentService. */
    public static void checkManifest(Context context) {
    }

    /** The registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REG_ID, "");
    }

    public static synchronized void register(Context context, final String... senderIds) {
        if (retryReceiver == null || retryContext != context.getApplicationContext()) {
            retryContext = context.getApplicationContext();
            retryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    register(context, senderIds);
                }
            };
            retryContext.registerReceiver(retryReceiver, new IntentFilter(ACTION_RETRY));
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
        startIntentService(context, intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean(ON_SERVER, false)) {
            return false;
        }
        long lifespan = prefs.getLong(ON_SERVER_LIFESPAN, 0);
        return lifespan <= 0 || System.currentTimeMillis() < prefs.getLong(ON_SERVER_SINCE, 0) + lifespan;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(ON_SERVER, flag).putLong(ON_SERVER_SINCE, System.currentTimeMillis()).commit();
    }

    /** After this many milliseconds the app server registration counts as expired. */
    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        prefs(context).edit().putLong(ON_SERVER_LIFESPAN, lifespan).commit();
    }

    /** Unregisters the retry receiver that register() left. */
    public static synchronized void onDestroy(Context context) {
        if (retryReceiver != null && retryContext == context.getApplicationContext()) {
            retryContext.unregisterReceiver(retryReceiver);
            retryReceiver = null;
        }
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(REG_ID, regId).putBoolean(ON_SERVER, false).commit();
    }

    /** GCM's intents go to the app's own service, <package>.GCMIntentService. */
    static void startIntentService(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
