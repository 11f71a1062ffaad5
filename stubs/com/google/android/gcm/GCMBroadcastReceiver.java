// Stand-in for Google's GCM client library (gcm.jar, never served): the receiver the manifest
// names for GCM's RECEIVE and REGISTRATION broadcasts; it passes each one to the app's
// <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        GCMRegistrar.startIntentService(context, new Intent(intent));
    }
}
