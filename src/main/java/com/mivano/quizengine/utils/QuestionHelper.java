/*
 * Picks the answer for the user's language from a comma-separated correct-answer string. The order
 * is English, Spanish, French.
 */
package com.mivano.quizengine.utils;

import android.content.Context;

import com.mivano.languagehelper.LanguageConversor;

public class QuestionHelper {

	
	public static String getCorrectAnswerCleaned(Context ctx, String correct_answer)
	{
		String[] correctanswertable = correct_answer.split(",");
		// Strings with one or two parts, such as "Paris" or "a,b", are returned whole rather than
		// split by language.
		if (correctanswertable.length == 1 || correctanswertable.length ==2)
		{
			return correct_answer;
		}
		String correct_answer_localized = "";
		if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_EN)
		{
			correct_answer_localized = correctanswertable[0];
		}
		else if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_ES)
		{
			// For "Dog,Perro,Chien" with a Spanish locale, this takes "Perro"; locales other than
			// these three return the initial empty value.
			correct_answer_localized = correctanswertable[1];		
			
		}
		else if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_FR)
		{
			correct_answer_localized = correctanswertable[2];		
			
		}
		
		return correct_answer_localized;
	}
}
