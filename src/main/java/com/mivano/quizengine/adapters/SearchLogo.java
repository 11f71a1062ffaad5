package com.mivano.quizengine.adapters;

import android.content.Context;

import java.util.HashMap;

/**
 * A solved logo as the Options search lists it: its title, score, the logo drawable as thumbnail,
 * the complete logo (<id>_complete) as icon, and the texts of the hints that were bought for it.
 */
public class SearchLogo {

	private String mTitle;
	private int mPuntos;
	private int mThumbnail;
	private int mIcon;
	private String[] mHints;

	/**
	 * thumbnail is the question id the drawables are named after (spaces become underscores, and
	 * a missing drawable gives 0). Each hint key is replaced by its text from hintsMap.
	 */
	public SearchLogo(Context context, String thumbnail, String title, int puntos,
			String[] hintKeys, HashMap<String, String> hintsMap) {
		mTitle = title;
		mPuntos = puntos;
		String name = thumbnail.replace(" ", "_");
		mThumbnail = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		mIcon = context.getResources().getIdentifier(name + "_complete", "drawable", context.getPackageName());
		mHints = new String[hintKeys.length];
		for (int i = 0; i < hintKeys.length; i++)
			mHints[i] = hintsMap.get(hintKeys[i]);
	}

	public String getTitle() {
		return mTitle;
	}

	public int getPuntos() {
		return mPuntos;
	}

	public int getThumbnail() {
		return mThumbnail;
	}

	public int getIcon() {
		return mIcon;
	}

	public String[] getHints() {
		return mHints;
	}

	/**
	 * The title: ArrayAdapter's filter matches the typed text against this.
	 */
	@Override
	public String toString() {
		return mTitle;
	}
}
