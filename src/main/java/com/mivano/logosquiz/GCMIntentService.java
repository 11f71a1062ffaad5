/*
 * Receives Google Cloud Messaging callbacks. On registration it sends the device id to the game
 * server. An incoming message is parsed into a PushItem and sent on as an ordered broadcast.
 * generateNotification turns a PushItem into a status-bar notification that opens the multiplayer
 * lobby for a friend challenge and the main screen otherwise.
 */
package com.mivano.logosquiz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivano.multiplayer.ui.Lobby;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.push.CommonUtilities;
import com.mivano.push.DeviceDataObject;
import com.mivano.push.PushItem;
import com.mivano.push.ServerPushInterface;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.ui.MainActivity;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService implements ServerPushInterface{
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        PushItem registro = new PushItem();
        registro.message = "Your device registred with GCM";
        // run() is called directly, so the upload runs on the thread that delivers this callback,
        // before onRegistered returns.
        new WebServicesCalls.saveDeviceDataTask(new DeviceDataObject(registrationId)).run();
    }
    
    
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        PushItem registro = new PushItem();
        registro.message = "unregistered";
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        
        // TESTING messages are dropped here, and every other type is sent on as an ordered
        // broadcast so that a receiver can handle it and stop it.
        PushItem push = CommonUtilities.parsePushItem(context, intent, false);
        if (push.tipo!=PushItem.PushItemType.TESTING)
        {
    	        CommonUtilities.generateOrderedBroadcast(context, push);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        String message = "onDeleteMessages";
        PushItem deleteori = new PushItem();
        deleteori.message = message;
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        String message = "onError";
        PushItem error = new PushItem();
        error.message = message;
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        PushItem error = new PushItem();
    
        error.message = "onRecoverableError"+errorId;
        // The error id is appended to the broadcast message, and the base class's return value
        // decides whether registration is retried.
        CommonUtilities.generateOrderedBroadcast(context, error);
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Posts a notification only while QuizEngineApplication reports the game UI as not visible. It
     * is static so the broadcast receiver can call it without a service instance.
     */
    public static void generateNotification(Context context, PushItem push)
    {
    	// Si estamos en el juego no hagas la notificación
    	if (!QuizEngineApplication.isActivityVisible())
    	{
	        int icon = R.drawable.ic_launcher;
	        long when = System.currentTimeMillis();
	        NotificationManager notificationManager = (NotificationManager)
	                context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification notification = new Notification(icon, push.message,
	                        when);
	       
	        String title = context.getString(R.string.app_name);
	        
	        Intent notificationIntent = null;
	        
	        // A friend challenge opens the Lobby with the challenger's server and player id as
	        // extras, and any other type opens MainActivity.
	        if (push.getTipo() == PushItem.PushItemType.FRIEND_CHALLENGE)
	        {
	        	notificationIntent = new Intent(context, Lobby.class);
	        	notificationIntent.putExtra("challenge_received", true);
	        	notificationIntent.putExtra("server", push.extra.server);
	        	notificationIntent.putExtra("user_name_challenger", push.extra.from_player_id);
	        }
	        else
	        {
	        	notificationIntent = new Intent(context, MainActivity.class);
	        }
	        
	        // CLEAR_TOP brings an existing instance of the target activity forward and closes the
	        // activities above it, instead of stacking a new copy.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       
	        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
	        // extras of the earlier pending intent, and FLAG_ONE_SHOT lets the intent fire only
	        // once.
	        PendingIntent intent =
	             PendingIntent.getActivity(context, 0,
	                     notificationIntent,
	                     PendingIntent.FLAG_ONE_SHOT | // Requerido para anular el pending, si ya existe...
	                     PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.setLatestEventInfo(context, title,
	                        push.message, intent);
	       
	        // Auto-cancel removes the notification from the status bar once it is tapped.
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;

	        // Set the notification sound
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.defaults |= Notification.DEFAULT_VIBRATE;
	       
	        // With the fixed id 0, each new notification replaces the one already shown instead of
	        // adding another.
	        notificationManager.notify(0, notification);
	        Log.i("generateNotification", "generateNotification");
    	}
    }

	@Override
	public void SavePushDataOnServer(Respuesta aRespuesta) {
		
	}

}
