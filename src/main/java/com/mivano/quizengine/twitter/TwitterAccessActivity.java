/*
 * onCreate wires the two buttons. Accept starts a LoginTask, which does every network step on a
 * background thread and returns any failure as a value. onPostExecute then decides on the UI
 * thread whether to close the screen or stay.
 */
package com.mivano.quizengine.twitter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.mivano.quizengine.R;
import com.mivano.quizengine.widget.QuizEngineEditText;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;

/**
 * Twitter login screen, started for result by the Twitter buttons. The player's user name and
 * password are exchanged for an access token (xAuth); the session is stored with the profile name
 * and the screen closes with RESULT_OK. Cancel closes it with RESULT_CANCELED; a failed login
 * shows a toast and stays.
 */
public class TwitterAccessActivity extends Activity {
	private static final String TAG = "TwitterAccessActivity";

	private QuizEngineEditText mUser;
	private QuizEngineEditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.options_activity_login_twitter_dialog);

		mUser = (QuizEngineEditText) findViewById(R.id.login_twitter_user_editText);
		mUser.setHint(getString(R.string.alert_placeholder_user));
		mPassword = (QuizEngineEditText) findViewById(R.id.login_twitter_password_editText);
		mPassword.setHint(getString(R.string.alert_placeholder_password));

		Button cancelButton = (Button) findViewById(R.id.login_twitter_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		Button acceptButton = (Button) findViewById(R.id.login_twitter_accept_button);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoginTask(mUser.getText(), mPassword.getText()).execute();
			}
		});
	}

	/**
	 * The result is the failure, or null on success, so the background thread never touches views.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Exception> {
		private final String mUserName;
		private final String mUserPassword;

		LoginTask(String user, String password) {
			mUserName = user;
			mUserPassword = password;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				Configuration configuration = TwitterUtils.getConfiguration();
				// The user name and password go to the access-token URL built from Constants;
				// wrong credentials throw here.
				AccessToken accessToken = new OAuthAuthorization(configuration).getOAuthAccessToken(mUserName, mUserPassword);
				Twitter twitter = new TwitterFactory(configuration).getInstance(accessToken);
				// Confirms the new token works and gives the display name stored as profile name,
				// which TwitterUtils.isAuthenticated requires to be non-empty.
				String name = twitter.verifyCredentials().getName();
				// Runs only after every earlier step succeeded, so a failed login leaves any
				// stored session as it was.
				TwitterSessionStore.write(new String[] { accessToken.getToken(), accessToken.getTokenSecret() }, name,
						getApplicationContext());
				return null;
			} catch (Exception e) {
				// Runtime exceptions are caught too, so they reach the toast instead of ending the
				// worker thread.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception e) {
			if (e == null) {
				setResult(RESULT_OK);
				finish();
			} else {
				Log.e(TAG, "Twitter login failed", e);
				Toast.makeText(TwitterAccessActivity.this, getString(R.string.twitter_error_title),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
