/*
 * Converts push data to and from broadcast intents. generateOrderedBroadcast packs a PushItem's
 * message, plus its extras as Gson JSON, into an ordered broadcast. parsePushItem rebuilds a
 * PushItem from such an intent, picks its type from the extra fields and can store it through
 * PushHelper.
 */
package com.mivano.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.push.PushItem.PushItemType;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.google.gson.Gson;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.mivano.NOTIFY_PUSH";
    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = QuizEngineApplication.getInstance().getString(R.string.cloud_project_id);

    /**
     * Tag used on log messages.
     */
    static final String TAG = "Mivano GCM";

   
    /**
     * Sent as ordered so a receiver such as BroadcastPush can abort it; extra_fields is added only
     * when extra is non-null.
     */
    public static void generateOrderedBroadcast(Context context, PushItem push)
    {
    	 	Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
    	 	intent.putExtra("message", push.message);
          if(push.extra!=null)
          {	  
        	  Gson gson = WebServicesCalls.getGson();
        	  intent.putExtra("extra_fields", gson.toJson(push.extra));  
          }
          context.sendOrderedBroadcast(intent, null);
    }
    
    
    
    /**
     * Types are checked in this order. Non-empty from_player_id and server give FRIEND_CHALLENGE.
     * c above 0 with an empty gp gives COINS (c 50, gp "" is COINS). Non-empty gp with c of 0
     * gives DOWNLOAD_GAME, and non-empty gp with c above 0 gives COMBO. Anything else stays
     * STANDAR, and testing set to true overrides all of these with TESTING.
     */
    public static PushItem parsePushItem(final Context context, Intent intent, boolean savePushInPreferences)
    {
    	PushItem devolver = new PushItem();
        String message = intent.getExtras().getString("message");
        devolver.message = message;
        try {
                // When the intent has no extra_fields, the null string makes the comparison throw;
                // the outer catch logs it and the item keeps only the message and the STANDAR
                // type.
                String extra_fields = intent.getExtras().getString("extra_fields");
                if(!extra_fields.equals(""))
                {
                	try{
			        	   Gson gson = WebServicesCalls.getGson();
			               ExtraFields extra = gson.fromJson(extra_fields,ExtraFields.class);
			               if(!extra.from_player_id.equals("")&& !extra.server.equals(""))
			               {
			            	   devolver.extra.from_player_id = extra.from_player_id;
			            	   devolver.extra.server = extra.server;
			            	   devolver.tipo = PushItemType.FRIEND_CHALLENGE;
			               }
			               else if(extra.c > 0 && extra.gp.equals(""))
			               {
			            	   devolver.tipo = PushItemType.COINS;
			               }
			               else if(!extra.gp.equals("") && extra.c == 0)
			               {
			            	   devolver.tipo = PushItemType.DOWNLOAD_GAME;
			               }
		                   else if(!extra.gp.equals("") && extra.c >0)
		                   {
		                	   devolver.tipo = PushItemType.COMBO;
		                   }
		                   else
		                   {	   
		                	   devolver.tipo = PushItemType.STANDAR;
		                   }
			               
			               if(extra.testing == true)
			            	   devolver.tipo = PushItemType.TESTING;
			               // Replaces the default ExtraFields, so the returned item carries every
			               // parsed field, not only the challenge ones.
			               devolver.extra = extra;

			               if(savePushInPreferences)
			               CommonUtilities.savePushItemInPreferences(devolver);

                 
                 } catch(Exception e) {
                	 Log.e("Excepcion", "Notificacion error", e);
                	 // On a parse failure the item is rebuilt from scratch, so no partly set type
                	 // or extras survive, and nothing is saved.
                	 devolver = new PushItem();
                	 devolver.message = message;
                 }
                }
        } 
        catch(Exception e) {
        	Log.e("Excepcion", "Notificacion error", e);
        }	
        return devolver;
    }
    
    
    public static void savePushItemInPreferences(PushItem push_item)
    {
    	PushHelper.savePushNotification(push_item);
    }
    
}
