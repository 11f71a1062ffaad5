/*
 * Registers a player from their Facebook account. On every resume the activity logs in through
 * SimpleFacebook, and a successful login requests the profile id, first name, cover and large
 * picture. When the profile arrives, it fills the locked display-name field and the image, stores
 * the profile and opens a dialog where the player confirms or edits the user name. Accepting
 * builds a RegisterInfo and starts a RegisterTask. registerCallback then either stores the
 * returned Usuario and opens the Lobby, or reopens the dialog for two known error codes. The
 * progress HUD in dialog is shared by all these steps, and back or cancel actions return to
 * Landing.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivano.multiplayer.ui.parents.WebServiceActivity;
import com.mivano.multiplayer.usermanagement.FieldValidator;
import com.mivano.multiplayer.usermanagement.ImageLoader;
import com.mivano.multiplayer.usermanagement.MaskImageViewHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.RegisterInfo;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.R;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.widget.CustomFontEditText;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.lang.ref.WeakReference;
import java.util.Date;

public class RegisterWithFacebook extends WebServiceActivity {
	private static final String TAG = "Register";
	
	/**
	 * Minimum length handed to the FieldValidator attached to the display-name field.
	 */
	private static int DISPLAYNAME_MIN_LENGTH = 6;
	

	/**
	 * Progress HUD shared by onResume, the dialog's accept button and registerCallback; each
	 * caller dismisses the previous one before showing a new one or once the result is in.
	 */
	ProgressHUD dialog;
	ImageView profile_image;
	EditText user_name;
	/**
	 * Kept so that opening a new user-name dialog can first dismiss one that is still showing.
	 */
	Dialog mDialogSetUserName;
	/**
	 * Set in onComplete; the accept button reads its id and picture, so it has to be filled before
	 * the dialog is used.
	 */
	Profile mUserProfile;

	
	/**
	 * Becomes true only after a profile has arrived; callToRegister opens the dialog only when it
	 * is set.
	 */
	boolean formFilledRight= false;
	
	// Facebook stuff
	SimpleFacebook mSimpleFacebook;
	
	ImageLoader mImgLoader; 
	
	// AsyncTask
	WebServicesCalls.RegisterTask mTarea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_usermanagement_register_facebook);
		
		
		user_name = (EditText)findViewById(R.id.display_name);
		// The field only displays the Facebook first name; the editable copy of the name lives in
		// the user-name dialog.
		user_name.setEnabled(false);
		
		// The validator gets the label "Display Name" and the minimum of 6 characters, and runs on
		// focus changes.
		user_name.setOnFocusChangeListener(new FieldValidator(FieldValidator.ValidateType.ValidateText, "Display Name", DISPLAYNAME_MIN_LENGTH));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		profile_image = (ImageView)findViewById(R.id.profile_image);
		mImgLoader = new ImageLoader(getApplicationContext());
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Facebook stuff
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		// Login runs again on every resume; onLoginListener continues to getProfile only on
		// success.
		mSimpleFacebook.login(onLoginListener);
		
		MaskImageViewHelper.setMaskedImageWithBackground(profile_image);
		
		// Dismiss a HUD left from an earlier resume so two of them are not stacked.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		
		// Cancelling this HUD, for example with the back key, leaves through onBackClick to
		// Landing.
		dialog = ProgressHUD.show(this,
				"Registering your acount. Please wait...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onBackClick(null);
					}
				});
	}
	
	
	/**
	 * Unlike onBackClick, this handler does not touch mTarea.
	 */
	public void onClickCancel(View v) {
		Intent intent = new Intent(this, Landing.class);
		startActivity(intent);
		finish();
	}
	

	@SuppressLint("NewApi")
	private void callToRegister() {
		// The first name is only a suggestion; with a null error code the dialog keeps the field
		// editable and the default texts.
		if(formFilledRight) {
			showDialogEnterUsername(mUserProfile.getFirstName(), null);
		}
	}

	
	/**
	 * Result of the RegisterTask. Success parses the Usuario from the response data, stores it as
	 * the current user and opens the Lobby. The two handled error codes reopen the user-name
	 * dialog with the server's data prefilled. A null response or any other code only closes the
	 * HUD.
	 */
	@Override
	public void registerCallback(Respuesta respuesta) {
		
		if (dialog != null)
			dialog.dismiss();

		if (respuesta != null) {

			if (respuesta.getExito()) {
				
				// Convert date with GSon
				GsonBuilder gb = new GsonBuilder();
				// The Date and int/Integer adapters are registered so that those Usuario fields
				// are read through them rather than through Gson's defaults.
				Gson gson = gb
						.registerTypeAdapter(Date.class,
								new JsonDateDeserializer())
						.registerTypeAdapter(int.class, new IntTypeAdapter())
						.registerTypeAdapter(Integer.class,
								new IntTypeAdapter()).create();

				Usuario usuario = gson.fromJson(respuesta.getData(), Usuario.class);
				Log.i(TAG, usuario.toString());
				
				//Store the current user
				UserManagementHelper.setUsuario(usuario);
				
				// Move to next Activity
				Intent intent = new Intent(this, Lobby.class);
				startActivity(intent);
				finish();
				
			}else{
				
				// The chosen name is refused: reopen the dialog, still editable, starting from the
				// returned data.
				if(respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_USER_PREVIOUSLY_REGISTERED) {
					showDialogEnterUsername(respuesta.getData(), Respuesta.ErrorCodeType.ERROR_CODE_USER_PREVIOUSLY_REGISTERED);
				}else if(respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_USERFB_HAS_OTHER_USER_NAME) {
					// The Facebook account already has a user name: the dialog shows it locked, so
					// the player can only confirm it.
					showDialogEnterUsername(respuesta.getData(), Respuesta.ErrorCodeType.ERROR_CODE_USERFB_HAS_OTHER_USER_NAME);
				}
			}
		}

	}
	
	
	/**
	 * Show a dialog requesting user to enter a username.
	 * If error code is not null, we will show the corresponding informacion.
	 * 
	 * @param previous_userid
	 * @param error
	 */
	private void showDialogEnterUsername(String previous_userid, Respuesta.ErrorCodeType error) {
		// At most one user-name dialog is kept, and the progress HUD is hidden while the player
		// types.
		if(mDialogSetUserName != null && mDialogSetUserName.isShowing())
			mDialogSetUserName.dismiss();
		
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

        mDialogSetUserName = new Dialog(RegisterWithFacebook.this, R.style.BlackDialog);

        // Setup the window
        mDialogSetUserName.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the xml
		mDialogSetUserName.setContentView(R.layout.dialog_set_username);
		final CustomFontEditText userNameField = (CustomFontEditText)mDialogSetUserName.findViewById(R.id.email);
		userNameField.setText(user_name.getText().toString());

		final CustomFontTextView title = (CustomFontTextView)mDialogSetUserName.findViewById(R.id.recoveremail_title);
		final CustomFontTextView subtitle = (CustomFontTextView)mDialogSetUserName.findViewById(R.id.recoveremail_subtitle);
		
		// The error code picks the texts; null leaves the layout's own title and subtitle and only
		// prefills the name.
		if(error == Respuesta.ErrorCodeType.ERROR_CODE_USERFB_HAS_OTHER_USER_NAME) {
			userNameField.setText(previous_userid);
			// Disabled so the accept button sends back exactly the name given by the server.
			userNameField.setEnabled(false);
			
			title.setText(getString(R.string.dialog_set_username_title_error));
			subtitle.setText(getString(R.string.dialog_set_username_prev_registered));
			
		}else if(error == Respuesta.ErrorCodeType.ERROR_CODE_USER_PREVIOUSLY_REGISTERED) {
			userNameField.setText(previous_userid);
			
			title.setText(getString(R.string.dialog_set_username_title_error));
			subtitle.setText(getString(R.string.dialog_set_username_in_use));     
		}else{
			userNameField.setText(previous_userid);
		}
		

        // Set corresponding listeners
        QuizEngineButton deleteButton = (QuizEngineButton)mDialogSetUserName.findViewById(R.id.resolve_accept_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

				// Get application version
				String app_version = "Not set";
				// app_version stays "Not set" if the package lookup throws NameNotFoundException.
				try {
					PackageInfo pinfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					app_version = pinfo.versionName;

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				
				// Create Register Info object
				RegisterInfo rInfo = new RegisterInfo(userNameField.getText().toString(), true,
						mUserProfile.getId(), app_version,
						UserManagementHelper.getCountryISOCODE(),
						mUserProfile.getPicture(),
						UserManagementHelper.getDeviceId());
				
				// Start register task
				mTarea = new WebServicesCalls.RegisterTask(new WeakReference<>(
						RegisterWithFacebook.this), rInfo);
				// The task holds this activity only through a WeakReference, so it does not keep a
				// finished activity from being collected.
				mTarea.run();
				
				// The input dialog closes and a new cancelable HUD covers the running request.
				mDialogSetUserName.dismiss();
				
				dialog = ProgressHUD.show(RegisterWithFacebook.this,
						"Registering your acount. Please wait...", true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the HUD abandons registration: the player returns to
								// Landing and the task is cancelled.
								onBackClick(null);
								mTarea.cancel(true);
							}
						});
            }
        });

        mDialogSetUserName.show();	
	}
	

	/**
	 * Shared exit for the back key and HUD cancels: it stops a register task if one was started,
	 * then goes to Landing.
	 */
	public void onBackClick(View v) {
		if (mTarea != null)
			mTarea.cancel(true);

		Intent intent = new Intent(getApplicationContext(), Landing.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		onBackClick(null);
	}
	
	
	/**
	 * Facebook callbacks
	 */
	OnLoginListener onLoginListener = new OnLoginListener() {

		// Failure, exception, thinking and refused-permission callbacks do nothing, so the HUD
		// from onResume stays up until the player cancels it.
		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
		}

		// Only a successful login moves on, to the profile request.
		@Override
		public void onLogin() {
			getProfile();
		}
	};
	
	
    /**
     * Get facebook user data
     */
    private void getProfile() {

    	PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
    	pictureAttributes.setType(PictureAttributes.PictureType.LARGE);
    	
        // Only these four fields are requested; onComplete uses the id, first name and picture and
        // only logs the cover.
        Profile.Properties properties = new Profile.Properties.Builder()
                .add(Profile.Properties.ID)
                .add(Profile.Properties.FIRST_NAME)
                .add(Profile.Properties.COVER)
                .add(Profile.Properties.PICTURE, pictureAttributes)
                .build();
        
        mSimpleFacebook.getProfile(properties, onProfileRequestListener);

    }
	
	

    /**
     * Fail, exception and thinking only log; none of them closes the HUD or opens the dialog.
     */
    OnProfileListener onProfileRequestListener = new OnProfileListener() {

        @Override
        public void onFail(String reason) {
        	Log.w(TAG, reason);
        }

        @Override
        public void onException(Throwable throwable) {
        	Log.e(TAG, "Bad thing happened", throwable);
        }

        @Override
        public void onThinking() {
        	Log.i(TAG, "Thinking...");
        }

        @Override
        public void onComplete(Profile profile) {
        	Log.i(TAG, "My profile id = " + profile.getId());
        	Log.i(TAG, "My profile picture = " + profile.getPicture());
        	Log.i(TAG, "My profile getcover = " + profile.getCover());
        	Log.i(TAG, "My profile getname = " + profile.getFirstName());
        	
        	user_name.setText(profile.getFirstName());
        	user_name.setEnabled(false);
        	
        	mImgLoader.DisplayImage(profile.getPicture(), R.drawable.icon, profile_image);
        	
        	// The order matters: mUserProfile and formFilledRight must be set before
        	// callToRegister, which checks the flag, and the dialog later reads the profile.
        	mUserProfile = profile;
        	formFilledRight = true;
        	callToRegister();
        }
    };

    // Forward the login result to Facebook
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SimpleFacebook sees the activity result before the superclass does.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
