/*
 * Lets the player pick a power-up. A list shows the PowerUpType values from Bomb to Shield, and a
 * tap returns the chosen value to the caller as the "power_up" extra with RESULT_OK. The activity
 * also has an avatar-change flow: changeAvatarToCurrent compares the current user's max rating
 * with the avatar's minimum rank. It shows an info dialog when the rating is too low; otherwise it
 * sets the avatar and starts an UpdateUserInfo call under a progress HUD. updateUserInfoCallback
 * closes that HUD, then stores the returned user and finishes, or shows an error dialog.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.PowerUpHelper.PowerUpType;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.AvailableAvatar;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.utils.DialogHelper;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.EnumSet;

public class SelectPowerUpActivity extends MultiPlayerActivity {

	ListView mListView;
	/**
	 * HUD shown while an avatar update runs; updateUserInfoCallback closes it.
	 */
	ProgressHUD mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the enter and exit animations used as this screen opens.
		overridePendingTransition(R.anim.transition_from_down_in, R.anim.transition_from_down_out);
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.select_powerup_dialog);
        
        mListView = (ListView)findViewById(R.id.listview);
        // The power-ups to choose from; the one tapped goes back to the Lobby slot that opened this.
        mListView.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, EnumSet.range(PowerUpType.Bomb, PowerUpType.Shield).toArray()));
        // EnumSet.range includes both ends and keeps declaration order, so the list holds every
        // value declared from Bomb through Shield, each row showing the value's toString.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The enum travels as a Serializable extra, so the caller reads it back under
        		// "power_up" and casts it to PowerUpType.
        		setResult(RESULT_OK, new Intent().putExtra("power_up", (PowerUpType) parent.getItemAtPosition(position)));
        		finish();
        	}
        });
        
       
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		
		
	}
	
	
	
	/**
	 * An avatar is refused only when the max rating is strictly below its minimum rank. For
	 * example, rating 3 against rank 5 shows "You need at least 5 rank to use this avatar", while
	 * 5 against 5 passes. Passing sets the avatar name on the current user and sends it with
	 * UpdateUserInfo.
	 */
	@SuppressLint("NewApi")
	public void changeAvatarToCurrent(final AvailableAvatar newAvatar) {
		if(UserManagementHelper.getCurrentUser().getMaxRating() < newAvatar.getMinRank() ) {
			 final Dialog dialog = new Dialog(this, R.style.BlackDialog);

	        // Setup the window
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
			// Inflate the xml
			dialog.setContentView(R.layout.question_activity_resolve_dialog);
			final CustomFontTextView dialogTitle = (CustomFontTextView)dialog.findViewById(R.id.resolve_title);
			dialogTitle.setText("Not possible");
			final CustomFontTextView dialogTitle2 = (CustomFontTextView)dialog.findViewById(R.id.resolve_subtitle);
			dialogTitle2.setText(String.format("You need at least %d rank to use this avatar", newAvatar.getMinRank()));
	        
	        QuizEngineButton cancelButton = (QuizEngineButton)dialog.findViewById(R.id.resolve_cancel_button);
	        // The shared resolve layout is reduced to one Ok button: cancel is relabelled and
	        // accept is hidden, so the dialog can only be dismissed.
	        cancelButton.setText("Ok");
	        cancelButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();                
	            }
	        });
	        
	        QuizEngineButton deleteButton = (QuizEngineButton)dialog.findViewById(R.id.resolve_accept_button);
	        deleteButton.setVisibility(View.GONE);

	        dialog.show();	
	        //End Resolve dialog
		}else{
			// Otherwise, changed it in the server
			Usuario temp = UserManagementHelper.getCurrentUser();
			// The avatar is set on the user object before the request; the stored user is replaced
			// through setUsuario only when the server reports success.
			temp.setAvatar(newAvatar.getName());
			
			final WebServicesCalls.UpdateUserInfo update = new WebServicesCalls.UpdateUserInfo(this, null, temp);
			update.run();
			
			// The HUD appears after run() has started the request; cancelling it cancels the
			// update unless it is already cancelled.
			mDialog = ProgressHUD.show(this,
					"Saving new avatar",
					true, true, new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							if(update != null && !update.isCancelled()) {
								update.cancel(true);
							}
							
						}
					});
			
		}
	}
	
	
	/**
	 * Called from the webservice. Stores the user information
	 */
	@Override
	public void updateUserInfoCallback(Respuesta respuesta) {
		// The HUD is closed first, so it is gone on success, on failure and on a null response.
		if(mDialog != null && mDialog.isShowing())
			mDialog.cancel();
		
		if (respuesta != null) { 

			if (respuesta.getExito()) {
				// Convert date with GSon
				GsonBuilder gb = new GsonBuilder();
				Gson gson = gb
						.registerTypeAdapter(Date.class,
								new JsonDateDeserializer())
						.registerTypeAdapter(int.class, new IntTypeAdapter())
						.registerTypeAdapter(Integer.class,
								new IntTypeAdapter()).create();

				Usuario usuario = gson
						.fromJson(respuesta.getData(), Usuario.class);

				// Store the current user
				UserManagementHelper.setUsuario(usuario);
				
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			} else {
				
				// On failure the screen stays open, so another choice can be made.
				DialogHelper d = new DialogHelper(this, "Oups!", "An error ocurred saving your avatar");
				d.show();
			}
		}

	}
	

	/**
	 * Starts a new Lobby instead of returning a result, then finishes.
	 */
	public void onBackClick(View v) {
		Intent intent = new Intent(getApplicationContext(), Lobby.class);
		startActivity(intent);
		finish();
	}
	
	
}
