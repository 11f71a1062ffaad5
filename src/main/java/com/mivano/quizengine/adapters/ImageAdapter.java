package com.mivano.quizengine.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.quizengine.R;

import java.util.ArrayList;

/**
 * The avatar grid of SelectProfileImageActivity: one square cell (available_avatar_grid_item) per
 * avatar, showing its drawable, with the lock shown while the player's max rating is below the
 * avatar's minimum rank (the same test the activity makes when the avatar is picked). The cells
 * take a quarter of the screen width, but are never higher than the grid.
 */
public class ImageAdapter extends BaseAdapter {

	static final int COLUMNS = 4;

	private Context mContext;
	private ArrayList<AvailableAvatar> mAvatars;
	private int mCellSize;

	public ImageAdapter(Context context, DisplayMetrics metrics, int gridHeight,
			ArrayList<AvailableAvatar> avatars) {
		mContext = context;
		mAvatars = avatars;
		mCellSize = metrics.widthPixels / COLUMNS;
		if (gridHeight > 0 && gridHeight < mCellSize)
			mCellSize = gridHeight;
	}

	public int getCount() {
		return mAvatars.size();
	}

	public Object getItem(int position) {
		return mAvatars.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(mContext).inflate(R.layout.available_avatar_grid_item, parent, false);
			cell.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
		}
		AvailableAvatar avatar = mAvatars.get(position);
		((ImageView) cell.findViewById(R.id.avatar_image)).setImageResource(avatar.getDrawableId());
		boolean locked = UserManagementHelper.getMaxRating() < avatar.getMinRank();
		cell.findViewById(R.id.avatar_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
		return cell;
	}
}
