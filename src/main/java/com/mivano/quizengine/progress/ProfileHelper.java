/*
 * Keeps the player's progress state in the app's shared preferences, which are fetched on each
 * call from the QuizEngineApplication singleton. This state covers a purchased-coin counter, the
 * active profile name, per-profile conversion flags, one-way social-share flags, a perfect-answer
 * streak and a list of profile names. The list is stored as a profile_array_size count plus
 * 1-based profile_array_N keys that the save, read, search and delete methods all keep in step.
 * convertToNewProfile rewrites the active profile's plist dictionary through ProgressHelper,
 * turning stars and hints into coins, and then folds purchased hints and stars into the coin
 * counter. Every write uses commit, which writes synchronously.
 */
package com.mivano.quizengine.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivano.quizengine.QuizEngineApplication;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

public class ProfileHelper {
	
	 
	 static String PLIST_DIR = "/data/data/com.loremsolutions.QuizEngine/plists/";
	 

	  
	 /**
	  * Overwrites the stored count outright. useCoinsPurchasedToSharedPreferences and
	  * convertToNewProfile both route their results through this method.
	  */
	 public static void setCoinsPurchasedToSharedPreferences(int coins_purchased)
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	   	SharedPreferences.Editor edit = p.edit(); 
	    
	   	edit.putInt("coins_purchased", coins_purchased);
	   	 
	   	edit.commit();
		 
	 }
	  
	 /**
	  * Reads with a default of 0, adds, then writes back, so a first call with 20 on an empty
	  * store leaves 20.
	  */
	 public static void addCoinsPurchasedToSharedPreferences(int plus_coins_purchased)
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance(); 
		 
		int purchased = getCoinsPurchasedFromSharedPreferences();
		
		purchased+=plus_coins_purchased;
		
	    SharedPreferences p = app.getSharedPrefrences();
		
	   	SharedPreferences.Editor edit = p.edit(); 
	   	
	 	
	   	edit.putInt("coins_purchased", purchased);
	   	 
	   	edit.commit();
		 
		 
	 }
	  
	  
	 /**
	  * No floor is applied: a stored 5 minus 8 writes -3.
	  */
	 public static void useCoinsPurchasedToSharedPreferences(int number_coins_off)
	 {
		
		 int coins_purchased = getCoinsPurchasedFromSharedPreferences();
		 setCoinsPurchasedToSharedPreferences(coins_purchased - number_coins_off);
		
	 }
	 
	 /**
	  * -1 is the sentinel default, so any stored size, even 0, counts as created; the save and
	  * delete methods below write this key.
	  */
	 public static boolean isDefaultCreated() { 
	        QuizEngineApplication app = QuizEngineApplication.getInstance();
	        
	        int profile_size = app.getSharedPrefrences().getInt("profile_array_size", -1);
	        
	        return (profile_size!=-1);
	    }
	 
	 /**
	  * Reads the same profile_array_size key with the same -1 sentinel, so it answers exactly as
	  * isDefaultCreated does.
	  */
	 public static boolean isBackupCreated() { 
	        QuizEngineApplication app = QuizEngineApplication.getInstance();
	        
	        int profile_size = app.getSharedPrefrences().getInt("profile_array_size", -1);
	        
	        return (profile_size!=-1);
	    }
	  
	  /**
	   * Defaults to -1 rather than 0 so that a stored 0 still counts as initialized, which the
	   * getter below cannot tell apart from an unset key.
	   */
	  public static boolean isCoinsPurchasedInitialized() {
		  
	        QuizEngineApplication app = QuizEngineApplication.getInstance(); 
	        
	        int coins_purchased = app.getSharedPrefrences().getInt("coins_purchased", -1);
			
	        return (coins_purchased!=-1);
		 
	 }
	  
	 public static int getCoinsPurchasedFromSharedPreferences()
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance(); 
		 
	    int coins_purchased = app.getSharedPrefrences().getInt("coins_purchased", 0);
			
	    return coins_purchased;
		 
	 }
	 
	 
	 /**
	  * Read only by convertToNewProfile, which turns each purchased hint into 15 coins.
	  */
	 private static int getHintsPurchasedFromSharedPreferences()
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    int hints_purchased = p.getInt("hints_purchased", 0);
		
	    return hints_purchased;
	    
	 }
	
	 /**
	  * Read only by convertToNewProfile, which rounds this count up to packs of 25 stars.
	  */
	 private static int getStarsPurchasedFromSharedPreferences()
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    int stars_purchased = p.getInt("stars_purchased",0);
		
	    return stars_purchased;
	    
	 }
	 
	 public static final int STATUS_INCORRECT = 0;
	 public static final int STATUS_ALMOST = 1;
	 public static final int STATUS_CORRECT = 2;
	 
	 public static void setActiveProfileToSharedPreferences(String profileName)
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	   	SharedPreferences.Editor edit = p.edit(); 
	    
	   	edit.putString("active_profile", profileName);
	   	 
	   	edit.commit();
		 
	 }
	 
	 public static String getActiveProfileFromSharedPreferences()
	 {
	    QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    // Falls back to the name "default" when no name was stored.
	    String profileName = p.getString("active_profile","default");
	    return profileName;
	    
	 }
	 
	 public static void setConversionSuccessToSharedPreferences(String profileName)
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	   	SharedPreferences.Editor edit = p.edit(); 
	    
	   	// The key is the profile name plus "_converted", so each profile carries its own flag, and
	   	// convertToNewProfile checks it to run once per profile.
	   	edit.putBoolean(profileName + "_converted", true);
	   	 
	   	edit.commit();
		 
	 }
	 
	 public static boolean getConversionSuccessFromSharedPreferences(String profileName)
	 {
	    QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    boolean converted = p.getBoolean(profileName+"_converted",false);
		
	    return converted;
	    
	 }
	 
	 /**
	  * One-way flag: this method only ever writes true, and nothing in this class clears it; the
	  * three sibling set/get pairs below follow the same pattern with their own keys.
	  */
	 public static void setShareFBUsed()
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	   	SharedPreferences.Editor edit = p.edit(); 
	    
	   	edit.putBoolean("share_fb_used", true);
	   	 
	   	edit.commit();
		 
	 }
	 
	 public static boolean getShareFBUsed()
	 {
	    QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    boolean share_fb_used = p.getBoolean("share_fb_used",false);
		
	    return share_fb_used;
	    
	 }
	 
	 public static void setLikeFBUsed()
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	   	SharedPreferences.Editor edit = p.edit(); 
	    
	   	edit.putBoolean("like_fb_used", true);
	   	 
	   	edit.commit();
		 
	 }
	 
	 public static boolean getLikeFBUsed()
	 {
	    QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    boolean like_fb_used = p.getBoolean("like_fb_used",false);
		
	    return like_fb_used;
	    
	 }
	 
	 public static void setShareTWUsed()
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	   	SharedPreferences.Editor edit = p.edit(); 
	    
	   	edit.putBoolean("share_tw_used", true);
	   	 
	   	edit.commit();
		 
	 }
	 
	 public static boolean getShareTWUsed()
	 {
	    QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    boolean share_tw_used = p.getBoolean("share_tw_used",false);
		
	    return share_tw_used;
	    
	 }
	 
	 public static void setFollowTWUsed()
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	   	SharedPreferences.Editor edit = p.edit(); 
	    
	   	edit.putBoolean("follow_tw_used", true);
	   	 
	   	edit.commit();
		 
	 }
	 
	 public static boolean getFollowTWUsed()
	 {
	    QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    boolean follow_tw_used = p.getBoolean("follow_tw_used",false);
		
	    return follow_tw_used;
	    
	 }
	 
	 public static void saveProfileToSharedPreferences(String profileName)
	 {
		QuizEngineApplication app = QuizEngineApplication.getInstance();

	    SharedPreferences p = app.getSharedPrefrences();
		
	    // A missing size reads as 0, and the new name goes at the 1-based index size+1, so on an
	    // empty store it lands in profile_array_1 and the size becomes 1. Duplicates are not
	    // checked here; isProfileAlreadyCreated offers that test.
	    int profile_size = p.getInt("profile_array_size",0);
		profile_size += 1;
			
	   	SharedPreferences.Editor edit = p.edit(); 
	    
	   	edit.putInt("profile_array_size", profile_size);
	   	edit.putString("profile_array_"+profile_size, profileName); 
	   	
	   	edit.commit();
		 
	 }
	 
	 public static String[] getProfileArrayFromSharedPreferences()
	 {
	    QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
			
	    int profile_size = p.getInt("profile_array_size", 0);
	    
	    String[] profile_array = new String[profile_size];
		
	    for (int i = 0; i < profile_size; i++)
	    {
	    	// Array index i maps to key i+1 because the keys are 1-based, and a missing key yields
	    	// a null element.
	    	String profile_element = p.getString("profile_array_"+String.valueOf(i+1), null);
	    
	    	profile_array[i] = profile_element;
	    }
	    return profile_array;
	    
	 }
	 
	 public static int getProfileArraySizeFromSharedPreferences()
	 {
	    QuizEngineApplication app = QuizEngineApplication.getInstance();
	    SharedPreferences p = app.getSharedPrefrences();
		
	    int profile_size = p.getInt("profile_array_size", 0);
		
	    return profile_size;
	    
	 }
	 

	 public static boolean isProfileAlreadyCreated(String profileName)
	 {
		 boolean created = false;
		 String[] profile_array = getProfileArrayFromSharedPreferences();
		 int profile_size = getProfileArraySizeFromSharedPreferences();
		
		 // Linear scan that keeps looping after a match, so the result is true if any entry equals
		 // the name.
		 for (int i = 0; i < profile_size; i++)
		 {
			 String profile_element = profile_array[i];
			 
			 if (profile_element.equals(profileName))
				 created = true;
			 
		 }
		 
		 return created; 
	 }
	 
	 
	 /**
	  * Rewrites the list compacted without the named profile. For example, with a, b, c and b
	  * deleted, a is rewritten to key 1, b is skipped, c moves to key 2, key 3 stays removed and
	  * the size becomes 2. Returns whether the name was found.
	  */
	 public static boolean deleteProfileToSharedPreferences(String profileName)
	 {
		 boolean deleted = false;
		 String[] profile_array = getProfileArrayFromSharedPreferences();
		 int profile_size = getProfileArraySizeFromSharedPreferences();
		
		 int profile_size_deleted = profile_size;
		 
		 QuizEngineApplication app = QuizEngineApplication.getInstance();
		 SharedPreferences p = app.getSharedPrefrences();
			
		 SharedPreferences.Editor edit = p.edit(); 
		 
		 int j = 0;
		 
		 for (int i = 0; i < profile_size; i++)
		 {
			 String profile_element = profile_array[i];
			 
			 // Each old key is removed first, and survivors are then put at index j+1; a later put
			 // for the same key in the same editor replaces the pending removal, so only trailing
			 // keys end up removed.
			 edit.remove("profile_array_"+String.valueOf(i+1));
			 
			 if (!profile_element.equals(profileName))
			 {
			 	edit.putString("profile_array_"+String.valueOf(j+1), profile_element);
			 	
			 	j++;
			 }
			 
			 if (profile_element.equals(profileName))
			 {
				 deleted = true;
				 
				 // Cuts the size by one when the name is found; if it is not found, the size stays
				 // the same and the list is rewritten unchanged.
				 profile_size_deleted = profile_size -1;
			 }
			 
		 }
		 
		 edit.putInt("profile_array_size", profile_size_deleted);
		 
		 edit.commit();
		 
		 return deleted; 
	 }
	 
	 public static boolean isProfileActive(String profileName)
	 {
		 String active_profile = getActiveProfileFromSharedPreferences();
		 
		 // Compares against the stored name, or against "default" when none is set.
		 return active_profile.equals(profileName);
	 }
	
	 /**
	  * Migrates the active profile once, replacing stars and hints with coins and adding the new
	  * counters. Returns true when the migration is done now or was already done. Returns false
	  * when either old field is missing, or when any exception, such as a failed cast in the level
	  * data, is caught.
	  */
	 public static boolean convertToNewProfile(Context context)
	 {
		 try 
		 { 
		 	String activeProfileName = getActiveProfileFromSharedPreferences();
		 	
		 	if (getConversionSuccessFromSharedPreferences(activeProfileName))
		 	{
		 		return true;	
		 	}
		 
		 	NSDictionary profileData = ProgressHelper.getActiveProfileDict(context);
		 	
		 	NSNumber stars = (NSNumber) profileData.objectForKey("total_stars");
		 	NSNumber hints = (NSNumber) profileData.objectForKey("hints_available");
		 	
		 	// The removals happen before the null check, but the dictionary is saved only in the
		 	// success branch.
		 	profileData.remove("total_stars");
		 	profileData.remove("hints_available");
		 	
		 	if (stars!=null && hints!=null)
		 	{	
		 	    // Each star is worth 2 coins and each hint 15, so 10 stars and 2 hints give 20 +
		 	    // 30 = 50 coins.
		 	    profileData.put("coins_available", stars.intValue()*2 + 
		 	    		hints.intValue()*15);
		 		
		 		int totalPerfects = 0;
		 		
		 		String[] keys = profileData.allKeys();
		 		
		 		for (int i = 0; i < keys.length; i++)
		 		{
		 			NSObject objeto = profileData.objectForKey(keys[i]);
		 			
		 			// Only keys starting with "Level" are treated as levels. Each level must hold
		 			// a questions dictionary whose entries carry a numeric score; otherwise the
		 			// cast or lookup throws and the catch returns false.
		 			if (keys[i].startsWith("Level"))
		 		    {
		 		    	
			 			NSDictionary level = (NSDictionary) objeto;
		 			
		 		    	NSDictionary mQuestions = (NSDictionary) level.objectForKey("questions");
		 		    	
		 		        String[] keys_questions = mQuestions.allKeys();
		 		    		
		 		        for (String key : keys_questions) 
		 		        {
		 		        
		 			      NSDictionary question = (NSDictionary) mQuestions.objectForKey(key);
							 
		 			      int score = ((NSNumber) question.get("score")).intValue();
		 			      
		 			      // Only an exact score of 100 counts as a perfect.
		 			      if (score == 100)
		 			      {
		 			    	  totalPerfects++;
		 			    	  Log.i("totalPerfects++", "totalPerfects++");
		 			      }
		 			      
		 		        }
		 		    
		 		    }
	 			
		 		}
		 		
		 		profileData.put("total_perfects", totalPerfects);
		 		profileData.put("total_bombs", Long.valueOf(0));
		 		profileData.put("total_askedTW", Long.valueOf(0));
		 		profileData.put("total_askedFB", Long.valueOf(0));
		 		profileData.put("total_iResolved", Long.valueOf(0));
		 		 		
		 		// The profile is saved before the preference counters change; if saving throws,
		 		// the coins and flag stay untouched, so a later call redoes the conversion.
		 		ProgressHelper.saveProfile(context, profileData);
		 		
		 		//Ahora sacamos los coins_purchased y les agregamos el valro convertido
		 		//De hints comprados y stars compradas
		 		int coins_pref = ProfileHelper.getCoinsPurchasedFromSharedPreferences();
		 		int hints_purchased = ProfileHelper.getHintsPurchasedFromSharedPreferences();
		 		
		 		int coins_converted_hint = hints_purchased*15; 
		 		coins_pref+=coins_converted_hint;
		 				
		 		int strars_purchased = ProfileHelper.getStarsPurchasedFromSharedPreferences();
		 		
		 		// Purchased stars round up to packs of 25, each worth 150 coins: 60 gives 2 packs
		 		// plus a remainder of 10, so 3 packs and 450 coins; 50 gives exactly 2 packs and
		 		// 300 coins; 0 gives none.
		 		int converted = strars_purchased/25;
		 		int rest = strars_purchased%25;
		 		if (rest>0)
		 			converted++;
		 
		 		int coins_converted_stars = converted*150;
		 		
		 		coins_pref+=coins_converted_stars;
		 		
		 		ProfileHelper.setCoinsPurchasedToSharedPreferences(coins_pref);
		 		
		 		// Setting the flag last means that any failure before this point leaves the
		 		// profile eligible for another attempt.
		 		ProfileHelper.setConversionSuccessToSharedPreferences(activeProfileName);
		 		
		 		return true;
		 		
		 	} 
		 	else 
		 	{
		 		// Returns without setting the conversion flag, so the next call tries again.
		 		Log.e("convertToNewProfile", "convertToNewProfile problema con  stars==null || hints==null");
		 		
		 		return false;
		 	}
		 
		 }
		 catch (Exception e)
		 {
			 Log.e("convertToNewProfile", "Error convirtiendo profile" + e.getMessage());
			 e.printStackTrace();
			 
			 return false;
		  
		 }
	 
	 }

     
	 // Returns the current streak when it hits a reward step, otherwise -1
	 public static int getXPerfectsInARow(boolean perfect_answer)
	 {
		 
		 // -1 means no reward step was reached.
		 int devolver = -1;
		 
		 QuizEngineApplication app = QuizEngineApplication.getInstance();

		 SharedPreferences p = app.getSharedPrefrences();
			
		 int perfects = p.getInt("perfects_in_a_row", 0);
		 
		 // A miss resets the streak to 0 and returns -1.
		 if (!perfect_answer)
		 	perfects = 0;
		 else
		 {
			 perfects++;
			 
			 // Reward steps are 1, 3, 5, 7 and 9, then every multiple of 3 above 9; a streak of 10
			 // returns -1, and a streak of 12 returns 12.
			 if (perfects==1 || perfects==3 || perfects==5 || perfects==7 || perfects==9 || 
					 (perfects>9 && perfects%3==0))
				 devolver = perfects;
			 else	
				 devolver = -1;
			 
		 }
		 
		 SharedPreferences.Editor edit = p.edit(); 
		 
		 // The new streak is stored on both branches, so each call advances or resets it.
		 edit.putInt("perfects_in_a_row", perfects); 
		 
		 edit.commit();
		 
		 return devolver;
		 
	 }
	 
	 /**
	  * hintsString is a comma-separated list of integers, and the result is whether numberHit is
	  * in it: "3,5,10" with 5 gives true, and with 4 gives false.
	  */
	 public static boolean getXHitsReward(String hintsString,int numberHit)
	 {
		 boolean reward = false;
		 
		 String[] hitswithreward = hintsString.split(",");
		 
		 for (int i = 0; i < hitswithreward.length; i++) 
		 {
		     // Integer.valueOf throws NumberFormatException on an empty or padded item, so the
		     // list "3, 5" fails on " 5".
		     int x = Integer.valueOf(hitswithreward[i]);		         
		     if (numberHit==x)
		     {
		       reward = true;
		       break;	  
		     }
		 }
		 
		 return reward;
		 
	 }
	 

}
