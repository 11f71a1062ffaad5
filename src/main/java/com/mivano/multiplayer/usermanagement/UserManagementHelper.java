/*
 * Keeps the signed-in player's profile in the private "UserPreferences" shared-preferences file,
 * one key per field, and rebuilds a Usuario from those keys. setUsuario writes every field a
 * server reply carries, and updateUserWithPlayedData refreshes only rating and win/loss counts
 * after a match. cleanUsuario removes the profile keys and then clears FriendHelper's friend data,
 * but leaves countryISOCODE, setUserName and device_data_saved in place. Each method opens the
 * preferences through the application singleton itself, so the helper holds no state. Reads fall
 * back to defaults: empty strings, false, -1 for ratings and 0 for stats.
 */
package com.mivano.multiplayer.usermanagement;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.QuizEngineApplication;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;

public class UserManagementHelper {
	
	
	/**
	 * Any non-empty value from getUserId counts as signed in; after cleanUsuario removes the key,
	 * the read falls back to "" and this returns false.
	 */
	public static boolean isLoggued(){
		return !getUserId().equals("");
	}
	
	public static String getToken(){
		// Shared Preferences
	    SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
	    // Empty string when no profile has been stored yet or after cleanUsuario.
	    return pref.getString("token", "");
	}
	
	public static boolean getNeedSetUsername(){
		// Shared Preferences
	    SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
	    // False until setNeedSetUsername stores a value; cleanUsuario does not remove this key, so
	    // the flag survives a logout.
	    return pref.getBoolean("setUserName",false);
	}
	
	public static void setNeedSetUsername(boolean activated){
		// Shared Preferences
	    SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
	    // commit writes to disk before returning; its boolean result is ignored.
	    pref.edit().putBoolean("setUserName",activated).commit();
	}
	
	public static void setUsuario(Usuario user){
		// Shared Preferences
	    SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
	    
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("userid", user.getUserId());
	    editor.putString("email", user.getEmail());
	    editor.putString("token", user.getToken());
	    editor.putString("user_name", user.getUserName());
	    editor.putString("app_version", user.getAppVersion());
	    editor.putInt("rating", user.getRating());
	    editor.putInt("max_rating", user.getMaxRating());
	    editor.putBoolean("facebook_registered", user.getFacebookRegistered());
	    // getCountry() and getStats() are dereferenced here and below, so the Usuario must carry
	    // both or a NullPointerException is thrown before commit and the stored profile stays
	    // unchanged.
	    editor.putString("countryISOCODE", user.getCountry().getISO_CODE());
	    editor.putString("profile_image", user.getProfileImage());
	    editor.putInt("stats_wins", user.getStats().getGeneralStatsWinned());
	    editor.putInt("stats_losses", user.getStats().getGeneralStatsLosed());
	    
	    // Every field goes out in one commit, so readers never see half of a new profile.
	    editor.commit();
	}
	
	/**
	 * Overwrites only the rating, max rating, wins and losses, and leaves identity, token and
	 * country as setUsuario stored them; like setUsuario, it needs getStats() to be non-null.
	 */
	public static void updateUserWithPlayedData(Usuario user){
		// Shared Preferences
	    SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
	    
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("rating", user.getRating());
	    editor.putInt("max_rating", user.getMaxRating());
	    editor.putInt("stats_wins", user.getStats().getGeneralStatsWinned());
	    editor.putInt("stats_losses", user.getStats().getGeneralStatsLosed());
	    
	    editor.commit();
	}
	
	
	@SuppressLint("DefaultLocale") public static void setCountryIsoCode(String countryISOCODE){
		// Replaces only a country stored as "unknown" in any letter case. An unset (empty) value
		// or a real code such as "US" is left as is, while "Unknown" is replaced by the argument.
		if(getCountryISOCODE().toLowerCase().equals("unknown")){
			// Shared Preferences
		    SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		    
		    SharedPreferences.Editor editor = pref.edit();
		    editor.putString("countryISOCODE", countryISOCODE);
		    
		    editor.commit();
		}
	}
	
	
	/**
	 * Returns an empty map.
	* */
	public static HashMap<String, String> getUserDetails(){
		HashMap<String, String> devolver = new HashMap<String, String>();
		return devolver;
	}
	
	public static String getUserName() {
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getString("user_name", "");
	}
	
	@SuppressLint("DefaultLocale") public static String getUserId() {
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getString("user_name", "").toLowerCase();
	}
	
	public static String getAppVersion(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getString("app_version", "");
	}
	
	/**
	 * -1 here and in getMaxRating marks a rating that was never stored.
	 */
	public static int getRating(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getInt("rating", -1);
	}
	
	public static int getMaxRating(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getInt("max_rating", -1);
	}
	
	public static String getEmail(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getString("email", "");
	}
	
	public static boolean getFacebookRegistered(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getBoolean("facebook_registered", false);
	}
	
	public static String getCountryISOCODE(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getString("countryISOCODE", "");
	}
	
	public static String getProfileImage(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getString("profile_image", "");
	}
	
	public static boolean getHasAvatarSaved(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		// Checks only the profile_image key, not the local file path tracked by
		// getProfileImageSaved.
		if(pref.getString("profile_image", "").equals("")){
			return false;
		}else{
			return true;
		}
	}
	
	private static int getStatsWinned() {
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		// Private, so stats are read only through getCurrentUser; the default is 0, unlike the -1
		// rating default.
		return pref.getInt("stats_wins", 0);
	}
	
	private static int getStatsLossed() {
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getInt("stats_losses", 0);
	}
	
	
	public static Usuario getCurrentUser(){
		// Each argument re-reads preferences, so after cleanUsuario the result carries the
		// getters' defaults, for example rating -1 and an empty token.
		return new Usuario(getUserId(), getUserName(), getAppVersion(), getRating(), getMaxRating(), getToken(), getEmail(), getFacebookRegistered(), getCountryISOCODE(), getProfileImage(), getHasAvatarSaved(), getStatsWinned(), getStatsLossed());
	}
	
	/**
	 * Clear session details
	* */
	public static void cleanUsuario(){
		// Shared Preferences
	    SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
	    
	    // The removed keys include device and facebook_profile_image, which no method here writes,
	    // while countryISOCODE is kept.
	    SharedPreferences.Editor editor = pref.edit();
	    editor.remove("user_name");
	    editor.remove("email"); 
	    editor.remove("token");
	    editor.remove("userid");
	    editor.remove("app_version");
	    editor.remove("device");
	    editor.remove("rating");
	    editor.remove("max_rating");
	    editor.remove("facebook_registered");
	    editor.remove("path_profile_image_internal");
	    editor.remove("stats_wins");
	    editor.remove("stats_losses");
	    editor.remove("profile_image");
	    editor.remove("facebook_profile_image");
	    
	    editor.commit();
	    
	    // Clear the locally saved profile image and the cached friends.
        setProfileImageSaved("");
        FriendHelper.setFriendsUpdated(false);
        
	    
	    FriendHelper.cleanFriends();
	}
	
	public static String getDeviceId() {
	    // ANDROID_ID comes from the system secure settings, not from preferences, so cleanUsuario
	    // does not affect it.
	    return Settings.Secure.getString(QuizEngineApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getProfileImageSaved(){
		SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		return pref.getString("path_profile_image_internal", "");
	}
	
	public static boolean hasProfileImageSaved(){
		// True for any non-empty stored path; the setProfileImageSaved("") call in cleanUsuario
		// turns it false.
		if(getProfileImageSaved().equals("")){
			return false;
		}else{
			return true;
		}
	}
	
	public static void setProfileImageSaved(String path){
		// Shared Preferences
	    SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
	    
	    SharedPreferences.Editor editor = pref.edit();
	    // An empty path clears the saved image, as cleanUsuario does; the value is not checked
	    // against the file system.
	    editor.putString("path_profile_image_internal", path);  
	    editor.commit();
	}
	
	/**
	 * To set when expire device information on server.
	 * 
	 * @param data Receive hours to set time to expire.
	 * 
	 */
	public static void setDeviceDataSaved(String data){
		try{
			SharedPreferences pref = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);

			SharedPreferences.Editor editor = pref.edit();
			// The flag is committed before parsing, so it stays true even when data is not a
			// number and the GCM steps below are skipped.
			editor.putBoolean("device_data_saved", true);  
			editor.commit();

			// Integer.valueOf throws NumberFormatException for non-numeric or null input, and the
			// catch below logs it.
			int numero_horas_espera = Integer.valueOf(data);
			GCMRegistrar.setRegisteredOnServer(QuizEngineApplication.getInstance().getApplicationContext(), true);
			// Converts hours to milliseconds, e.g. "24" gives 24*3600*1000 = 86,400,000. The
			// product is computed in int arithmetic and stays exact up to 596 hours.
			GCMRegistrar.setRegisterOnServerLifespan(QuizEngineApplication.getInstance().getApplicationContext(), numero_horas_espera*3600*1000);	    
		}catch(Exception e){
			Log.e("UserManagementHelper", "setDeviceDataSaved Excpecion estableciendo device_data_time_expire" + e.getMessage());
		}		
	}

}
