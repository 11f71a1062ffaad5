/*
 * Callback that receives the URL of a profile image once it has loaded.
 */
package com.mivano.quizengine.widget;

public interface GetProfileListener {
	public void onProfileImageLoaded(String url_image);

}
