/*
 * Holds one shared receiver for the ordered push broadcast. It parses the push without saving it
 * and looks at which activity is on top. When that activity is not PlayActivity, it shows the push
 * dialog and aborts the broadcast, so lower-priority receivers do not get it.
 */
package com.mivano.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivano.multiplayer.ui.PlayActivity;

import java.util.List;

public class BroadcastPush {
	
	
	  public static final BroadcastReceiver BroadcastPushOpenAppReceiver = new BroadcastReceiver() {

          	@Override
              public void onReceive(Context context, Intent intent)
              {
          		// Any exception is caught and ignored, and in that case the broadcast is not
          		// aborted.
          		try{
                  Log.i("BroadcastPush","onReceive");
                  PushItem pitem = CommonUtilities.parsePushItem(context, intent, false);
                  ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
          		// Only the single most recent task is requested; its top activity is the one
          		// compared with PlayActivity.
          		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
          		ComponentName componentInfo = taskInfo.get(0).topActivity;
          		
                  // Only show the push here when the game screen is not in front
                  if (!componentInfo.getClassName().equals(PlayActivity.class.getName()))
                  {
                  	PushHelper.showPushItem(pitem, context);
    				abortBroadcast();
                  }}catch (Exception e) {
            	
   			 }
                  
              }
      };
	
	
}
