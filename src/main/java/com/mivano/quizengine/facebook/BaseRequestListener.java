/*
 * Each of the four error callbacks of the Facebook SDK's RequestListener logs the exception's
 * message and stack trace at error level and ignores the request state, so nothing is rethrown or
 * passed back to the caller.
 */
package com.mivano.quizengine.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A request listener whose failures are only logged; subclasses give onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {
	/**
	 * One shared tag, so all Facebook request failures can be filtered together in the log.
	 */
	private static final String TAG = "Facebook";

	public void onFacebookError(FacebookError e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	public void onIOException(IOException e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}
}
