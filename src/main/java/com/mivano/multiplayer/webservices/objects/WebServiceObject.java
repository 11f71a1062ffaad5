/*
 * Base for web-service objects; each construction copies the app_name string resource into
 * game_name.
 */
package com.mivano.multiplayer.webservices.objects;

import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;

public class WebServiceObject {

	protected String game_name;
	
	public WebServiceObject()
	{
		game_name = QuizEngineApplication.getInstance().getResources().getString(R.string.app_name);
    }

}
