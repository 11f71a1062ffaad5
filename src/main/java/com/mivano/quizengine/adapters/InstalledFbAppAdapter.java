package com.mivano.quizengine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivano.multiplayer.usermanagement.ImageLoader;
import com.mivano.quizengine.R;
import com.sromku.simple.fb.entities.Profile;

import java.util.List;

/**
 * ChallengeActivity's list of Facebook friends who have the game: one multi_fb_friend_row per
 * friend with the picture and the name. The row's challenge button calls the activity's
 * onClickChallengeFbFriend (set in the layout), which finds the friend by the row's position.
 */
public class InstalledFbAppAdapter extends ArrayAdapter<Profile> {

	private ImageLoader mImageLoader;

	public InstalledFbAppAdapter(Context context, List<Profile> friends) {
		super(context, R.layout.multi_fb_friend_row, friends);
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.multi_fb_friend_row, parent, false);
		Profile friend = getItem(position);
		((TextView) row.findViewById(R.id.name_of_friend)).setText(friend.getName());
		mImageLoader.DisplayImage(friend.getPicture(), R.drawable.default_avatar,
				(ImageView) row.findViewById(R.id.friend_pic));
		return row;
	}
}
