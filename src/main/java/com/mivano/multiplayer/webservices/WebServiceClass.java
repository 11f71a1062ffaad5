/*
 * Base AsyncTask for web-service calls, whose protected fields let subclasses mark a call as
 * needing authentication and hold a WebServiceInterface listener through a WeakReference. run
 * starts the task on a shared thread pool on API 11 and later. When authentication is required and
 * the server reports the user does not exist, onPostExecute logs the user out and opens Landing.
 * cancelTask swaps in a listener that ignores every callback and then cancels the task.
 */
package com.mivano.multiplayer.webservices;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.mivano.multiplayer.ui.Landing;
import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.quizengine.QuizEngineApplication;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WebServiceClass extends AsyncTask<String, Integer, Respuesta> {
	
	private static final String TAG = "WebServiceClass";
	/**
	 * Shared by every instance and created on first use by getExecutor.
	 */
	private static ThreadPoolExecutor mThreadPoolExecutor;
	protected boolean mRequiresAuthentication = false;
	protected WeakReference<WebServiceInterface> listener;
	/**
	 * Starts true and turns false in onPostExecute once a listener that was set has been garbage
	 * collected.
	 */
	protected boolean mListenerDisponible = true;
	
	public static ThreadPoolExecutor getExecutor() {
		if(mThreadPoolExecutor == null) {
			int CORE_POOL_SIZE = 30;
			int MAXIMUM_POOL_SIZE = 140;
			int KEEP_ALIVE_TIME = 1;
			// With 30 core threads and a queue bounded at 140, the 31st concurrent task waits in
			// the queue. Only once 140 tasks are queued does the pool grow toward 140 threads, and
			// a task arriving with 140 running and 140 queued is rejected by the default policy.
			BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);

			mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue);
		}
		
		return mThreadPoolExecutor;
	}

	@Override
	protected Respuesta doInBackground(String... params) {
		return null;
	}
	
	@Override
	protected void onPostExecute(Respuesta respuesta) {
		if(mRequiresAuthentication){
			
			// Null replies, successful replies and other error codes skip the logout and go
			// straight to the listener check.
			if(respuesta != null && !respuesta.getExito() && respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_USER_NOT_EXISTS){
				// The server no longer knows this user: log out and go back to the landing screen.
				UserManagementHelper.cleanUsuario();
				MultiPlayerActivity.mStopIrAlLobbyOverride = true;
				
				Intent i = new Intent(QuizEngineApplication.getInstance().getApplicationContext(), Landing.class);
				// CLEAR_TOP removes activities above an existing Landing; NEW_TASK is required
				// because the intent is started from the application context rather than from an
				// activity.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				QuizEngineApplication.getInstance().startActivity(i);
			}
			
		}
		// A null listener means none was set and leaves the flag true; only a listener that was
		// set and then collected clears it.
		if(listener != null && listener.get() == null){
			mListenerDisponible = false;
		}
	}
	
	@SuppressLint("NewApi")
	public void run(){
    	// From API 11, plain execute runs tasks one after another, so the shared pool is used to
    	// run calls in parallel; older versions fall back to execute.
    	if (android.os.Build.VERSION.SDK_INT >= 11){
            Log.i(TAG, "Numero de hilos:"+getExecutor().getActiveCount());
        	executeOnExecutor(getExecutor());
        }else{
            execute();
        }
    }
	
	public void cancelTask(){
		
		// Replace the listener with one that ignores all callbacks
		listener = new WeakReference<WebServiceInterface>((new WebServiceInterface() {
			
			@Override
			public void savePlayedMatchTaskCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void acceptChallengeTaskCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void loginCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void getFriendsCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void challengeFriendCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void removeFriendCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void checkRecoveryCodeCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void sendRecoveryCodeCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void rematchStartCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void registerCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void randomMatchRequestCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void checkCredentialsCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void searchFriendCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void removeRandomMatchRequestCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void removeMatchCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void getHistoricalMatchesCallback(Respuesta respuesta) {
				
			}
			
			@Override
			public void updateUserInfoCallback(Respuesta respuesta) {
				
			}
		}));
		
		// cancel(true) interrupts doInBackground if it is running; onPostExecute is then skipped
		// and onCancelled runs instead.
		cancel(true);
	}
	
	@Override
	protected void onCancelled() {
		Log.i(TAG, "Thread cancelled");
	}
	
	@TargetApi(11)
	@Override
	protected void onCancelled(Respuesta result) {
		// The default implementation forwards to the no-argument onCancelled, so on API 11 and
		// later both log lines appear.
		super.onCancelled(result);
		Log.i(TAG, "onCancelled API 11");
	}

	

}
