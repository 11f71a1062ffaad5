/*
 * Carries a log string along with the inherited user name and token.
 */
package com.mivano.multiplayer.webservices.objects;

public class LogQuizEngine extends UserObject
{
	String log;
	
	public LogQuizEngine(String aLog)
	{
		super();
		log = aLog;
	}

}
