package com.mivano.quizengine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivano.multiplayer.usermanagement.ImageLoader;
import com.mivano.multiplayer.webservices.objects.Friend;
import com.mivano.quizengine.R;

import java.util.List;

/**
 * ChallengeActivity's list of the player's own friends: one multi_fb_friend_row_local per friend
 * with the avatar and the user name. The row's challenge and delete buttons call the activity's
 * onClickChallengeLocalFriend and onClickDeleteFriend (set in the layout), which find the friend
 * by the row's position.
 */
public class InstalledLocalFriendAppAdapter extends ArrayAdapter<Friend> {

	private ImageLoader mImageLoader;

	public InstalledLocalFriendAppAdapter(Context context, List<Friend> friends) {
		super(context, R.layout.multi_fb_friend_row_local, friends);
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.multi_fb_friend_row_local, parent, false);
		Friend friend = getItem(position);
		((TextView) row.findViewById(R.id.name_of_friend)).setText(friend.user_name);
		setAvatar(friend.profile_image, (ImageView) row.findViewById(R.id.friend_pic));
		return row;
	}

	/**
	 * An avatar is a picture URL (Facebook) or the file name of a built-in avatar drawable, such
	 * as "avatar_60.png"; none, or an unknown name, shows default_avatar.
	 */
	private void setAvatar(String avatar, ImageView view) {
		if (avatar != null && avatar.startsWith("http")) {
			mImageLoader.DisplayImage(avatar, R.drawable.default_avatar, view);
			return;
		}
		int id = 0;
		if (avatar != null)
			id = getContext().getResources().getIdentifier(avatar.replace(".png", ""), "drawable",
					getContext().getPackageName());
		view.setImageResource(id != 0 ? id : R.drawable.default_avatar);
	}
}
