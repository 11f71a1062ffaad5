package com.mivano.quizengine.utils;

/**
 * Holds the error type the advertisement modules may throw while reading their JSON settings.
 */
public class JSONHandler {

	public static class JSONHandlerException extends Exception {

		private static final long serialVersionUID = 1L;
	}
}
