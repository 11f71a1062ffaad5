/*
 * Handles the ordered push broadcast. It parses the intent, has GCMIntentService post a
 * notification, then aborts the broadcast so that lower-priority receivers never get it.
 */
package com.mivano.logosquiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivano.push.CommonUtilities;
import com.mivano.push.PushItem;

public class NotificarPush extends BroadcastReceiver {

	private static final String TAG = "NotificarPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("NotificarPush", "onReceive");
    	PushItem push = CommonUtilities.parsePushItem(context, intent, true);
		GCMIntentService.generateNotification(context, push);
		abortBroadcast();
		
	}  


}
