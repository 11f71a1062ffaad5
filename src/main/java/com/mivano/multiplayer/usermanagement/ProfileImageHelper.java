/*
 * Shows a dialog listing the avatars available to the user and, while it is open, appends newly
 * loaded profile images to it. The dialog, adapter and list are static so onProfileImageLoaded can
 * reach the dialog that showChangeAvatarDialog opened; clean drops all three.
 */
package com.mivano.multiplayer.usermanagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.mivano.quizengine.adapters.AvailableAvatar;
import com.mivano.quizengine.adapters.AvailableAvatarsQuizEngineAdapter;
import com.mivano.quizengine.progress.ProgressHelper;

import java.util.ArrayList;

public class ProfileImageHelper {
	static Dialog changeAvatarDialog;
	static AvailableAvatarsQuizEngineAdapter mAvatarAdapter;
	static ArrayList<AvailableAvatar> mAvatarsShowed;
	public static void showChangeAvatarDialog(Context context,ImageView iv,OnAvatarListener mOnAvatarListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		mAvatarsShowed = ProgressHelper.getAvailableAvatars();
		mAvatarAdapter = new AvailableAvatarsQuizEngineAdapter(context,mAvatarsShowed,mOnAvatarListener);
		// The dialog's own click callback does nothing; the adapter receives the OnAvatarListener
		// instead.
		builder.setAdapter(mAvatarAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
			
		
				
		changeAvatarDialog = builder.show();
	}
	
	public static void onProfileImageLoaded(String url){
		// Does nothing unless a dialog was shown, has not been cleaned and is still visible.
		if (changeAvatarDialog!=null){
			if (changeAvatarDialog.isShowing() && mAvatarAdapter!=null && mAvatarsShowed!=null){
				mAvatarsShowed.add(new AvailableAvatar(url));
				mAvatarAdapter.notifyDataSetChanged();
			}
		}
		
	}
	public static void clean(){
		mAvatarsShowed = null;
		mAvatarAdapter = null;
		changeAvatarDialog = null;
	}
}
