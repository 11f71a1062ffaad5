/*
 * Looks up quiz hints and question counts through the ContentResolver, matching hint rows by their
 * ZTEXT key. A question's hints are the rows whose ZTEXT is the question ID, an underscore and any
 * suffix. Rows whose English text starts with QuizEngineMultipleChoicePanel.PATRON_MCH are
 * multiple-choice hints: getQuestionHintMCH returns one, and getQuestionNumberOfHints skips them.
 * getQuestionHint and getAllHints choose the Spanish, Simplified Chinese or French column from
 * LanguageConversor.getLocale(), and English otherwise. Each method closes its cursor before
 * returning.
 */
package com.mivano.quizengine.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import com.mivano.languagehelper.LanguageConversor;
import com.mivano.quizengine.widget.QuizEngineMultipleChoicePanel;

import java.util.HashMap;

public class HintProviderHelper {

	final static String TAG = "HintProviderHelper";

	static public String getQuestionHintMCH(ContentResolver resolver, String questionID){

		String hint_string;

		// In LIKE, "_" is escaped so it matches a literal underscore, so this matches any
		// ZTEXT that is questionID followed by an underscore and any further characters.
		Cursor cursor = resolver.query(ProviderContract.Hint.getHintUri(), null , "ZTEXT LIKE ? ESCAPE '\\'", new String[]{questionID+"\\_%"}, null);

		if (cursor.moveToFirst()) {

			// Rows are walked in query order and the first one matching the pattern wins. The
			// cursor is closed before the early return because the close below would be skipped.
			for(int i=0;i<cursor.getCount();i++){

				hint_string = cursor.getString(cursor.getColumnIndex("ZTEXT_EN"));


				if (hint_string.startsWith(QuizEngineMultipleChoicePanel.PATRON_MCH, 0)) {
					cursor.close();
					return hint_string;
				}

				cursor.moveToNext();
			} 
		} 	

		cursor.close();

		// An empty string means no multiple-choice hint was found, including when no row matched
		// at all.
		return "";

	}

	static public int getQuestionNumberOfHints(ContentResolver resolver, String questionID) {
		int devolver = 0;

		String hint_string;

		Cursor cursor = resolver.query(ProviderContract.Hint.getHintUri(), null , "ZTEXT LIKE ? ESCAPE '\\'", new String[]{questionID+"\\_%"}, null);

		if (cursor.moveToFirst()) {

			// For example, rows Q1_1, Q1_2 and Q1_3 where only Q1_3's English text starts with the
			// pattern give a count of 2.
			for(int i=0;i<cursor.getCount();i++){

				hint_string = cursor.getString(cursor.getColumnIndex("ZTEXT_EN"));

				// Multiple choice hints are not counted
				if (!hint_string.startsWith(QuizEngineMultipleChoicePanel.PATRON_MCH, 0))
					devolver++;

				cursor.moveToNext();

			} 
		} 	

		cursor.close();

		return devolver;
	}

	static public String getQuestionHint(ContentResolver resolver, String hintID){

		String devolver = "";

		// This is an exact match on ZTEXT, so hintID must be a full hint key. An unknown key
		// leaves the result as the empty string.
		Cursor cursor = resolver.query(ProviderContract.Hint.getHintUri(), null , "ZTEXT = ?", new String[]{hintID}, null);

		if (cursor.moveToFirst()) {

			try{
				if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_ES)
					devolver = cursor.getString(cursor.getColumnIndex("ZTEXT_ES"));
				else
					if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_ZH)
						devolver = cursor.getString(cursor.getColumnIndex("ZTEXT_ZHHANS"));
					else
						if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_FR)
							devolver = cursor.getString(cursor.getColumnIndex("ZTEXT_FR"));
						else
							devolver = cursor.getString(cursor.getColumnIndex("ZTEXT_EN"));
			}
			catch (Exception e){
				// Any exception thrown while choosing or reading the localized text falls back to
				// the English column of the same row.
				devolver = cursor.getString(cursor.getColumnIndex("ZTEXT_EN"));
			}


			cursor.close();

		}
		else
			cursor.close();

		return devolver;
	}

	static public int getLevelQuestionNumber(ContentResolver resolver, long level){

		int question_number = 0;

		Cursor cursor = resolver.query(ProviderContract.Question.getQuestionUri(), null , "ZLEVEL = ?", new String[]{String.valueOf(level)}, null);
		// Only the row count is needed, so no row is read.
		question_number = cursor.getCount();

		cursor.close();

		return question_number;
	}

	static public HashMap<String, String> getAllHints(ContentResolver resolver){

		HashMap<String, String> devolver = new HashMap<String, String>();

		Cursor cursor = resolver.query(ProviderContract.Hint.getHintUri(), null , null, null, null);

		cursor.moveToFirst();

		// An empty cursor reports isAfterLast at once, so an empty table gives an empty map. Keys
		// are ZTEXT values: a later row with the same ZTEXT replaces the earlier entry. The locale
		// is checked again for every row.
		while (!cursor.isAfterLast()){

			try{
				if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_ES)
					devolver.put(cursor.getString(cursor.getColumnIndex("ZTEXT")),cursor.getString(cursor.getColumnIndex("ZTEXT_ES")));
				else		
					if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_ZH)
						devolver.put(cursor.getString(cursor.getColumnIndex("ZTEXT")),cursor.getString(cursor.getColumnIndex("ZTEXT_ZHHANS")));
					else
						if (LanguageConversor.getLocale() == LanguageConversor.LanguageOfUser.LANGUAGE_FR)
							devolver.put(cursor.getString(cursor.getColumnIndex("ZTEXT")),cursor.getString(cursor.getColumnIndex("ZTEXT_FR")));
						else
							devolver.put(cursor.getString(cursor.getColumnIndex("ZTEXT")),cursor.getString(cursor.getColumnIndex("ZTEXT_EN")));
			}
			catch (Exception e){
				devolver.put(cursor.getString(cursor.getColumnIndex("ZTEXT")),cursor.getString(cursor.getColumnIndex("ZTEXT_EN")));				
			}


			cursor.moveToNext();
		}

		cursor.close();

		return devolver;
	}

}
