/*
 * Keeps pending pushes in a private SharedPreferences file as one JSON-encoded PushCollection, and
 * shows a push as a dialog. savePushNotification reads, appends to and rewrites that string, and
 * getPendingPush decodes a copy of the list. cleanAllPushNotifications resets the string to empty,
 * which every reader here treats as no pending pushes. showPushItem chooses a dialog by push type,
 * wires its buttons to coin crediting, store redirection or the lobby, and clears all stored
 * pushes whenever it shows a dialog.
 */
package com.mivano.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;

import com.mivano.multiplayer.ui.Lobby;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.push.PushItem.PushItemType;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.billing.StoreHelper;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PushHelper {

    private static final String NAME_OF_PUSH_PREFERENCES = "PushPreferences";
    private static final String NAME_OF_CONCRETE_PUSH_PREFERENCE = "push_json";
    
    /**
     * Read-modify-write of the whole collection: the stored JSON is decoded, the item is appended
     * at the end, and the full list is encoded and written back, so items keep their arrival
     * order.
     */
    public static void  savePushNotification(PushItem push_item)
    {
       	// Recuperar la push anterior
    	Context context = QuizEngineApplication.getInstance().getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(NAME_OF_PUSH_PREFERENCES,Context.MODE_PRIVATE);
		String push_json = prefs.getString(NAME_OF_CONCRETE_PUSH_PREFERENCE, "");
		
		Gson gson = WebServicesCalls.getGson();
		PushCollection push_collection;
		// An empty string marks that no collection is stored, as written by
		// cleanAllPushNotifications or read back for a missing key.
		if(push_json.equals(""))
		{
			push_collection = new PushCollection();
		}
		else
		{
			push_collection = (PushCollection) gson.fromJson(push_json,PushCollection.class);
		}
		push_collection.addPushItem(push_item);
		
		push_json = gson.toJson(push_collection);
		//Ahora tenemos una coleccion de mensajes pendientes de Push y se guarda en las preferencias
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(NAME_OF_CONCRETE_PUSH_PREFERENCE, push_json);
		// commit writes to storage before returning.
		editor.commit();

    }
    
    
    public static void cleanAllPushNotifications()
    {
    	//Limpiar todas las push de las preferencias
    	Context context = QuizEngineApplication.getInstance().getApplicationContext();
    	SharedPreferences prefs = context.getSharedPreferences(NAME_OF_PUSH_PREFERENCES,Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
		// Writes the empty marker instead of removing the key; readers treat both the same, since
		// a missing key also reads as the empty default.
		editor.putString(NAME_OF_CONCRETE_PUSH_PREFERENCE, "");
		editor.commit();
    }
    
    
    
    public static ArrayList<PushItem> getPendingPush()
    {
    	ArrayList<PushItem> devolver = new ArrayList<PushItem>();
    	
    	Context context = QuizEngineApplication.getInstance().getApplicationContext();
    	
    	SharedPreferences prefs = context.getSharedPreferences(NAME_OF_PUSH_PREFERENCES,Context.MODE_PRIVATE);
    	String push_json = prefs.getString(NAME_OF_CONCRETE_PUSH_PREFERENCE, "");
    	
    	Gson gson;
    	gson = WebServicesCalls.getGson();
    	if(!push_json.equals(""))
    	{
	    	PushCollection push_collection;
	    	push_collection = (PushCollection) gson.fromJson(push_json,PushCollection.class);
	    	// Copies into a new list, so changing the result does not touch the decoded
	    	// collection.
	    	devolver = new ArrayList<PushItem>(push_collection.push_messages);
    	}

        return devolver;
		
    }
    
    
    
    /**
     * Only DOWNLOAD_GAME, COINS, COMBO and FRIEND_CHALLENGE show a dialog; STANDAR and TESTING
     * show nothing and leave stored pushes alone. For COINS and COMBO the context must be a
     * QuizEngineActivity, because the accept handler casts it.
     */
    public static void showPushItem(final PushItem push_item,final Context context)
    {
    	 if(push_item.getTipo() == PushItemType.DOWNLOAD_GAME || push_item.getTipo() == PushItemType.COINS || push_item.getTipo() == PushItemType.COMBO)	
    	 {	 
    		 
	    	final Dialog dialog = new Dialog(context,R.style.BlackDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The three store-style types share one layout, with title and subtitle taken from the
			// push extras.
			dialog.setContentView(R.layout.level_activity_not_enough_coins_layout);
			
			
			CustomFontTextView title_label = (CustomFontTextView) dialog.findViewById(R.id.resolve_title);  
			CustomFontTextView subtitle_label = (CustomFontTextView) dialog.findViewById(R.id.resolve_subtitle);
			
			title_label.setText(push_item.getTitle());
			subtitle_label.setText(push_item.getSubTitle());
			
			QuizEngineButton caliBtn = (QuizEngineButton) dialog.findViewById(R.id.resolve_cancel_button);
			QuizEngineButton acceptBtn = (QuizEngineButton) dialog.findViewById(R.id.resolve_accept_button);	
			
			if(push_item.getTipo() == PushItemType.COINS)
			{
				// COINS offers only the accept button, which plays sound 7, passes extra.c to
				// ProfileHelper's coin helper, animates the coin display and closes the dialog.
				caliBtn.setVisibility(View.GONE);
				acceptBtn.setOnClickListener( new View.OnClickListener()
				 {      
					    @Override
					    public void onClick(View v)
					    {
				    	 SoundEffects.getInstance().playSound(7, context.getApplicationContext());
						 QuizEngineActivity actividad = (QuizEngineActivity) context;
						 ProfileHelper.addCoinsPurchasedToSharedPreferences(push_item.extra.c);
						 actividad.loadCoinsWithAnimation();
						 dialog.dismiss();
					    }
				 });
				acceptBtn.setText(context.getString(R.string.ok));
				
			}
			else if(push_item.getTipo() == PushItemType.DOWNLOAD_GAME || push_item.getTipo() == PushItemType.COMBO)
			{
				caliBtn.setOnClickListener( new View.OnClickListener() {       
				    @Override
				    public void onClick(View v)
				    {
				      dialog.dismiss();
				    }
			    });
				
				acceptBtn.setOnClickListener( new View.OnClickListener() {      
					    @Override
					    public void onClick(View v)
					    {
					      // Dismisses first. DOWNLOAD_GAME then goes straight to the store for
					      // extra.gp, while COMBO credits extra.c, animates it, and opens the
					      // store only when the timer ends.
					      dialog.dismiss();
					      if(push_item.getTipo() == PushItemType.DOWNLOAD_GAME)
					    	  StoreHelper.RedirigirAJuego(context, push_item.extra.gp);
					      else if(push_item.getTipo() == PushItemType.COMBO)
					      {
					    	  SoundEffects.getInstance().playSound(7, QuizEngineApplication.getInstance().getApplicationContext());
							  QuizEngineActivity actividad = (QuizEngineActivity) context;
							  ProfileHelper.addCoinsPurchasedToSharedPreferences(push_item.extra.c);
							  actividad.loadCoinsWithAnimation();
							  // Give the coin animation time before leaving for the store
							  CountDownTimer timer = new CountDownTimer(2000, 2000)
							  {
								@Override
								public void onTick(long l){}
								@Override
								public void onFinish() {
								StoreHelper.RedirigirAJuego(context, push_item.extra.gp);
								}};
								timer.start();
					      }
					    }
			     });

					
			}
			// Runs as the dialog is built, before any button is pressed, so every stored push is
			// dropped even if the user cancels.
			cleanAllPushNotifications();
			dialog.show();
    	}
		else if(push_item.getTipo() == PushItemType.FRIEND_CHALLENGE)
		{
	    	final Dialog dialogChallenge = new Dialog(context,R.style.BlackDialog);
	    	dialogChallenge.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialogChallenge.setContentView(R.layout.activity_multi_rematch_dialog);

			
			CustomFontTextView resolve_title = (CustomFontTextView) dialogChallenge.findViewById(R.id.resolve_title);  
			resolve_title.setText(QuizEngineApplication.getInstance().getResources().getString(R.string.challenge));

			CustomFontTextView resolve_subtitle = (CustomFontTextView) dialogChallenge.findViewById(R.id.resolve_subtitle);  

			// challenge_subtitle is a format string whose placeholder receives the challenger's
			// id.
			String subtitle = String.format(QuizEngineApplication.getInstance().getResources().getString(R.string.challenge_subtitle),push_item.extra.from_player_id);
					
			resolve_subtitle.setText(subtitle);
			
			
			 QuizEngineButton cancelButton = (QuizEngineButton)dialogChallenge.findViewById(R.id.resolve_cancel_button);
		     QuizEngineButton accept_button =(QuizEngineButton)dialogChallenge.findViewById(R.id.resolve_accept_button);
		     
		  	cancelButton.setOnClickListener( new View.OnClickListener()
            {    
		    		 
		          @Override
		          public void onClick(View v) {
		        	  dialogChallenge.dismiss();
		          }
		    });
		   	accept_button.setOnClickListener( new View.OnClickListener() {      
				          @Override
				          public void onClick(View v) {
				        	  dialogChallenge.dismiss();
								// Lobby receives the challenge flag, the server and the challenger
								// id. NEW_TASK allows starting it from a non-activity context, and
								// CLEAR_TOP removes activities above an existing Lobby.
								Intent newIntent = new Intent(context, Lobby.class);
								newIntent.putExtra("challenge_accepted", true);
								newIntent.putExtra("server", push_item.extra.server);
								newIntent.putExtra("user_name_challenger", push_item.extra.from_player_id);
								newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
								newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(newIntent); 
				          }
		    
		    });
		   	accept_button.setText(context.getResources().getString(R.string.ok));
			cleanAllPushNotifications();
		   	dialogChallenge.show();
		}
    }
    
}
