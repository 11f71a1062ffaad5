/*
 * Shows the signed-in user's avatar and name, and offers changing the profile image, changing or
 * adding an email, and logging out, with every way back leading to Lobby. The avatar and name are
 * read in onResume, so they reflect changes made in SelectProfileImageActivity when the user
 * returns.
 */
package com.mivano.multiplayer.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.MaskImageViewHelper;
import com.mivano.multiplayer.usermanagement.ProfileImageHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.UpdateUserInfolnterface;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.quizengine.R;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;

public class EditUserActivity extends MultiPlayerActivity{

	QuizEngineButton  mChangeEmailButton;
	QuizEngineButton  mChangeProfileButton;
	CustomFontTextView mUserName;
	
	/**
	 * Opaque purple (RGB 161, 31, 139), applied to both action buttons.
	 */
	private int PURPLE_COLOR = Color.argb(255, 161, 31, 139);
	
	ProgressHUD mDialog;
	ImageView mCurrentUserAvatar;
	
	
	TextView errorLog;
	boolean formFilledRight=false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the screen enters with the transition_from_down animations.
		overridePendingTransition(R.anim.transition_from_down_in, R.anim.transition_from_down_out); // animar
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_usermanagement_edit);

			
		mUserName = (CustomFontTextView)findViewById(R.id.username);	 	
		mChangeEmailButton = (QuizEngineButton)findViewById(R.id.changeEmail);
		mChangeProfileButton = (QuizEngineButton)findViewById(R.id.changeProfile);

		mChangeEmailButton.setColor(PURPLE_COLOR);		
		mChangeProfileButton.setColor(PURPLE_COLOR);	
		// Users registered through Facebook get no email button.
		if(UserManagementHelper.getCurrentUser().getFacebookRegistered() )
			mChangeEmailButton.setVisibility(View.GONE);
		
		mCurrentUserAvatar = (ImageView)findViewById(R.id.current_user_avatar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read on each resume rather than once in onCreate, so a new avatar chosen in
		// SelectProfileImageActivity shows on return.
		MaskImageViewHelper.setAvatar(true, UserManagementHelper.getCurrentUser(), mCurrentUserAvatar);
		mUserName.setText(UserManagementHelper.getCurrentUser().getUserName());
		
	}
	
	public void onClickChangeProfile(View view) {
		try {
			final Intent intent = new Intent(this, SelectProfileImageActivity.class);
			startActivity(intent);
			
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onClickCancel(View v){
		 Intent intent = new Intent(this, Lobby.class);
		 startActivity(intent);
		 finish();
	}

	/**
	 * Goes to Lobby and finishes instead of popping the back stack; onClickCancel does the same.
	 */
	public void onBackClick(View v){

		Intent intent = new Intent(getApplicationContext(), Lobby.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		onBackClick(null);
	}
	

	public void onClickChangeEmail(View v){
		// The listener's callbacks are empty, so this screen shows nothing when the email update
		// completes or its dialog closes.
		ChangeOrAddEmail(new UpdateUserInfolnterface() {
			@Override
			public void updateUserInfoCallback(Respuesta respuesta) {
			}
			@Override
			public void dismissDialog() {
			}
		});
		
	}
	
	public void onClickLogout(View v){
		Logout();
	}	

   @Override
    public void onDestroy() {
	   super.onDestroy();
	   ProfileImageHelper.clean();
    }
}
