/*
 * Main menu screen that colors its buttons and clears the app's notifications. On every resume,
 * before the superclass resume runs, it makes sure a default and a usable backup profile exist.
 * Each menu button finishes this activity and starts its target with CLEAR_TOP. The esExit flag
 * tells a back-key exit apart from navigating away, and only on exit is the shared background
 * sound stopped and released. Start and stop are forwarded to the ZombieLib shared instance.
 */
package com.mivano.quizengine.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivano.multiplayer.ui.Lobby;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.advertisement.AdvertisementActivity;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.widget.AspectRatioImageView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.cyretor.sdk.zombieLib.ZombieLib;

public class MainActivity extends AdvertisementActivity {

	
	/**
	 * Semi-transparent button colors with alpha 153 of 255.
	 */
	private int PLAY_BUTTON_COLOR = Color.argb(153, 137, 0, 123);
	private int OPTIONS_BUTTON_COLOR = Color.argb(153,39, 175, 184);
	private int STORE_BUTTON_COLOR = Color.argb(153, 39, 175, 184);

	AspectRatioImageView background_photo;
	ImageView fondo_blanco;
	boolean esExit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity);
		getWindow().setWindowAnimations(0);

		background_photo = (AspectRatioImageView) this
				.findViewById(R.id.background_photo);
		fondo_blanco = (ImageView) this.findViewById(R.id.fondo_blanco);

		// Get the menu buttons
		QuizEngineButton buttonplay = (QuizEngineButton) findViewById(R.id.main_activity_play_button);
		QuizEngineButton buttonoptions = (QuizEngineButton) findViewById(R.id.main_activity_options_button);
		QuizEngineButton buttonstore = (QuizEngineButton) findViewById(R.id.main_activity_store_button);
		// Set button color
		buttonplay.setColor(PLAY_BUTTON_COLOR);
		buttonoptions.setColor(OPTIONS_BUTTON_COLOR);
		buttonstore.setColor(STORE_BUTTON_COLOR);

		esExit = false;
		//Cancelamos todas las notificaciones.
		cancelAllNotifications();
		super.onCreate(savedInstanceState);

	}
	
	private void cancelAllNotifications () {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancelAll();
	}

	@Override
	public void onResume() {
		
	
		// On first run, creates the default profile and makes it active before the format
		// conversion and backup check below.
		if (!ProfileHelper.isDefaultCreated()) {
			ProgressHelper.createProfile(getApplicationContext(),
					getString(R.string.default_profile), false);
			ProfileHelper
					.setActiveProfileToSharedPreferences(getString(R.string.default_profile));
		}

		ProfileHelper.convertToNewProfile(getApplicationContext());

		// Si el backup esta corrupto, se vuelve a crear.
		if (ProgressHelper
				.isProfileCorrupted(getString(R.string.backup_profile),
						getApplicationContext()) == true) {

			// Passing true here creates the backup profile rather than the default one.
			ProgressHelper.createProfile(getApplicationContext(),
					getString(R.string.backup_profile), true);
		}

		super.onResume();
	}



	/**
	 * esExit stays false, so onDestroy leaves the background sound playing across the screen
	 * switch.
	 */
	public void onPlayClick(View v) {
		esExit = false;
		finish();
		Intent i = new Intent(getApplicationContext(), LevelsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void onPlayMultiplayerClick(View v) {
		esExit = false;
		finish();
		Intent i = new Intent(getApplicationContext(),  Lobby.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void onOptionsClick(View v) {
		esExit = false;
		finish();
		Intent i = new Intent(getApplicationContext(), OptionsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		esExit = true;
		
		// Any failure while stopping is ignored; the reference is cleared so onDestroy does not
		// try to stop it again.
		if (QuizEngineApplication.backSound != null) {
			try {
				QuizEngineApplication.backSound.stop();
				QuizEngineApplication.backSound.cancel(true);
				QuizEngineApplication.backSound = null;
			}catch(Exception e) {}
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		
		try {
			unbindDrawables(fondo_blanco);
			unbindDrawables(background_photo);

			// Only a back-key exit stops the sound; navigating to another screen keeps it running.
			if (esExit){
				if (QuizEngineApplication.backSound != null) {
					QuizEngineApplication.backSound.stop();
					QuizEngineApplication.backSound.cancel(true);
					QuizEngineApplication.backSound = null;
				}
			}
		} catch (Exception e) {

		}

		super.onDestroy();
	}


	@Override
	public void onStart() {
		super.onStart();
		ZombieLib.sharedLabInstance().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		ZombieLib.sharedLabInstance().onStop();
	}

}
