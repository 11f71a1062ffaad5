/*
 * Lets the player choose an avatar from a grid of the avatars ProgressHelper reports as available.
 * The grid is filled on window focus changes, because the adapter is sized from the screen metrics
 * and the grid's current height. Tapping an avatar either explains that the player's max rating is
 * below the avatar's minimum rank, or saves the avatar on the current user through an
 * UpdateUserInfo call under a progress HUD. updateUserInfoCallback closes the HUD, then stores the
 * returned user and finishes, or shows an error dialog.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.WebServiceInterfaceUserManagement;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.AvailableAvatar;
import com.mivano.quizengine.adapters.ImageAdapter;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.utils.DialogHelper;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;

public class SelectProfileImageActivity extends MultiPlayerActivity implements WebServiceInterfaceUserManagement {
	/**
	 * HUD for a running avatar update; updateUserInfoCallback closes it.
	 */
	ProgressHUD mDialog;
	
	/**
	 * The list behind the current adapter; click positions index into it, so it is replaced
	 * together with the adapter.
	 */
	private ArrayList<AvailableAvatar> mAvatarsShowed;

    private GridView mGridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the enter and exit animations used as this screen opens.
		overridePendingTransition(R.anim.transition_from_down_in, R.anim.transition_from_down_out);
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.select_avatar_dialog);
        
        mGridView = (GridView) findViewById(R.id.gridview);
        
       
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		

	}
	
	/**
	 * Runs whether focus is gained or lost, so each change rebuilds the adapter and click listener
	 * from the current grid height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The grid view has its height once the window has focus
		loadAvatars();
		
	}
	
	
	private void loadAvatars() {
		
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Read here rather than in onCreate, since a view's height is 0 until layout has run.
        int heighOfGridView = mGridView.getHeight();
        
        mAvatarsShowed = ProgressHelper.getAvailableAvatars();
        
        mGridView.setAdapter(new ImageAdapter(this, metrics, heighOfGridView, mAvatarsShowed));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// The position maps straight into mAvatarsShowed, the same list the adapter
            	// displays.
            	changeAvatarToCurrent(mAvatarsShowed.get(position));
            }
        });
        
	}
	
	/**
	 * The check is strict: for example, max rating 4 against minimum rank 4 passes, while 2
	 * against 4 shows the "at least 4 rank" notice. Passing sets the avatar name on the current
	 * user and sends it with UpdateUserInfo.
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
	        // The shared resolve layout becomes a one-button notice: cancel reads Ok and accept is
	        // hidden.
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
			// The avatar is changed on the user object before the request; the stored user is
			// replaced only after a successful answer.
			temp.setAvatar(newAvatar.getName());
			
			final WebServicesCalls.UpdateUserInfo update = new WebServicesCalls.UpdateUserInfo(this, null, temp);
			update.run();
			
			// The HUD is shown after run(); cancelling it cancels the update unless it is already
			// cancelled.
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
				
				// Success closes the picker; the new user, with its avatar, is already stored
				// through setUsuario.
				finish();
			} else {
				
				// On failure the grid stays open, so the player can pick again.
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
