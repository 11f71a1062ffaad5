/*
 * Downloads an avatar image off the UI thread, then, back on the UI thread, saves it as a PNG,
 * marks the user's avatar as saved and shows it masked in the given view. Callers start it with
 * run, which chooses the thread-pool executor on API 11 and later. saveToInternalSorage picks the
 * current-user or opponent file and can also be called on its own.
 */
package com.mivano.multiplayer.usermanagement;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.mivano.multiplayer.webservices.objects.Usuario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class DownloadBitmap extends AsyncTask<URL, Void, Bitmap> {
	private static final String TAG = "QuizEngineMultiplayerCurrentUser";
	ImageView mImageView;
	boolean mIsCurrent;
	Usuario mUser;
	public DownloadBitmap(boolean isCurrent, ImageView iv, Usuario user){
		mImageView=iv;
		mIsCurrent=isCurrent;
		mUser=user;
	}
	@SuppressLint("InlinedApi")
	public void run(URL onlineURL){
		// On API 11 and later plain execute runs tasks one at a time, so the thread pool lets
		// several avatar downloads proceed in parallel.
		if (Build.VERSION.SDK_INT >= 11)
		{
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, onlineURL);
		}else
		{
			execute(onlineURL);
		}	
	}
	/**
	 * Returns null when opening or reading the connection throws, and also when the stream is not
	 * a decodable image; onPostExecute treats null as nothing to save.
	 */
	@Override
	protected Bitmap doInBackground(URL... params) {
		Bitmap b = null;
		URL url = params[0];
		Log.i(TAG, "netowkr urlo"+url.toString());
		InputStream is = null;
		try {
		    is = url.openConnection().getInputStream();
		    b = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}
		return b;
	}
	@Override
	protected void onPostExecute(Bitmap original) {
		// A null bitmap is neither written nor marked saved, so the avatar can be downloaded
		// again later.
		if (original!=null){
			saveToInternalSorage(original, mIsCurrent);
			mUser.setAvatarSaved(true);
			MaskImageViewHelper.setMaskedImage(mImageView,original);
		}
	}
	
	/**
	 * Writes to the current-user path when mIsCurrent is true and to the opponent path otherwise,
	 * replacing any earlier file. The absolute path is returned, and for the current user also
	 * recorded, even when the write threw.
	 */
	public static String saveToInternalSorage(Bitmap bitmapImage, boolean mIsCurrent){
	    File mypath ;
	    if (mIsCurrent){
	    	mypath = new File(MaskImageViewHelper.getPathOfProfileImage(MaskImageViewHelper.BitMapPathType.CURRENT_PROFILE_BITMAP));
	    }else{
	    	mypath = new File(MaskImageViewHelper.getPathOfProfileImage(MaskImageViewHelper.BitMapPathType.OPPONENT_PROFILE_BITMAP));
	    }
	    FileOutputStream fos = null;
	    try {           
	        fos = new FileOutputStream(mypath);
	        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    } 
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    finally {
	        if (fos != null) {
	            try {
	                fos.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    if (mIsCurrent){
			UserManagementHelper.setProfileImageSaved(mypath.getAbsolutePath());
	    }
	    return mypath.getAbsolutePath();
	}
}
