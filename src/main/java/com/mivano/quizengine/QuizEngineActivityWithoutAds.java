/*
 * Subclasses QuizEngineActivity without adding members, inheriting all its behaviour.
 */
package com.mivano.quizengine;

public class QuizEngineActivityWithoutAds extends QuizEngineActivity {
	
}
