/*
 * Stores the one-time remove-ads purchase as a boolean under the removeads key in the app's shared
 * preferences, and reads it back.
 */
package com.mivano.quizengine.progress;

import android.content.SharedPreferences;

import com.mivano.quizengine.QuizEngineApplication;

public class PurchaseHelper {
		 
		 /**
		  * Only ever writes true, and nothing in this class resets it.
		  */
		 public static void purchaseRemoveAds()
		 {
		 QuizEngineApplication app = QuizEngineApplication.getInstance();
		 SharedPreferences p = app.getSharedPrefrences();
	 	 
	 		SharedPreferences.Editor edit = p.edit(); 
	 	 
	 		edit.putBoolean("removeads", true);
	 	
	 		edit.commit();			 
		 }
		 
		 public static boolean isPurchasedRemoveAds()
		 {
	        QuizEngineApplication app = QuizEngineApplication.getInstance();
	        // Reads false until a purchase has been recorded.
	        return app.getSharedPrefrences().getBoolean("removeads", false);
	     }

}
