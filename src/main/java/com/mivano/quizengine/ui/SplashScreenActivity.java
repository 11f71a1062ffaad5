/*
 * Splash screen that initializes the quiz database off the main thread on the first resume, then
 * opens MainActivity and finishes. If initialization reports failure, it shows an error dialog
 * instead, and closing that dialog ends the activity. The application object is handed to
 * QuizEngineApplication in onCreate.
 */
package com.mivano.quizengine.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.provider.QuizEngineDatabase;
import com.mivano.quizengine.widget.CustomFontTextView;

public class SplashScreenActivity extends Activity {

	QuizEngineDatabase QuizEngineDatabase;
	private Handler mHandler = new Handler();
	/**
	 * Guards against starting a second initialization when the activity resumes again.
	 */
	private boolean mInitStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash_screen_activity);
		getWindow().setWindowAnimations(0);
		super.onCreate(savedInstanceState);
		QuizEngineApplication.setApplication(getApplication());
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts the initialization task only once per activity instance.
		if (!mInitStarted) {
			mInitStarted = true;
			doWorkSplashScreen();
		}

	}

	@SuppressLint("NewApi")
	private void doWorkSplashScreen() {
		// From Honeycomb on, the thread pool executor lets this task run alongside other
		// AsyncTasks instead of queuing behind them on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new initDataBaseAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			new initDataBaseAsyncTask().execute(new Void[0]);
		}
	}

	/* Comprueba si la pantalla es extra grande */
	public static boolean isXLargeScreen(Context context) {
		// Masks out the size bits of screenLayout, so only the xlarge size class or a larger one
		// passes.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private class initDataBaseAsyncTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			QuizEngineDatabase = new QuizEngineDatabase(
					getApplicationContext());

			if (QuizEngineDatabase.initializeDataBase()) {
				return 0L;
			}
			return 1L;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Runs on the main thread, so it can start the next activity or show the dialog.
			if(result == 0L){
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(i);
				finish();
			} else {
				showErrorCopyingDatabase();
			}
		}
	}

	/**
	 * Reuses the profile error dialog layout with the no_memory_error title and text; its cancel
	 * button dismisses the dialog and closes the splash.
	 */
	public void showErrorCopyingDatabase() {
		final Dialog errorDialog = new Dialog(SplashScreenActivity.this,
				R.style.Dialog);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
		errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Button cancelErrorButton = (Button) errorDialog
				.findViewById(R.id.error_profile_cancel_button);
		cancelErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
				finish();
			}
		});
		CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.error_profile_subtitle);
		CustomFontTextView errorTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.error_profile_title);
		String error_string = getResources().getString(
				R.string.no_memory_error_text);
		errorSubTitle.setText(error_string);
		String error_title_string = getResources().getString(
				R.string.no_memory_error_title);
		errorTitle.setText(error_title_string);

		errorDialog.show();

	}

}
