/*
 * Describes one selectable avatar, either a bundled drawable with a name and minimum rank, or a
 * Facebook profile image given by URL. The Facebook form always gets rank 0 and drawable id 0.
 * Sorting compares minimum ranks, so a sorted list runs from the lowest to the highest required
 * rank.
 */
package com.mivano.quizengine.adapters;

public class AvailableAvatar implements Comparable<AvailableAvatar>{
	
	int mDrawableId;
	int mMinRank;
	String mName;
	String mUrl;
	
	boolean mIsFacebook = false;
	
	public AvailableAvatar(int DrawableId, int minRank, String name) {
		mDrawableId = DrawableId;
		mMinRank = minRank;
		mName = name;
	}
	
	public AvailableAvatar(String url){
		mUrl = url;
		
		mIsFacebook = true;
		mName = "Your profile Image";
		mMinRank = 0;
		mDrawableId = 0;
	}

	public int getDrawableId() {
		return mDrawableId;
	}

	public int getMinRank() {
		return mMinRank;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public boolean getIsFacebook(){
		return mIsFacebook;
	}
	
	public String toString()
	{
		return "AvailableAvatar:avatarid=>"+String.valueOf(mDrawableId);
	}
	
	public int compareTo(AvailableAvatar another) {
        return getMinRank() - another.getMinRank();
    }
}
