/*
 * Keeps the user's friends as one JSON FriendList under "friends" in the private "UserPreferences"
 * preferences, plus a separate "friends_updated" flag. Each change reads the whole list through
 * getFriends, edits it in memory, serializes it with the shared Gson and commits synchronously, so
 * the stored list is rewritten as a whole every time. Friends are matched by user_name, ignoring
 * case. PowerUpHelper uses the same preferences file, so the keys must stay distinct.
 */
package com.mivano.multiplayer.usermanagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.Friend;
import com.mivano.multiplayer.webservices.objects.FriendList;
import com.mivano.multiplayer.webservices.objects.UpdateFriendInfo;
import com.mivano.quizengine.QuizEngineApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FriendHelper {
	private static final String TAG = "FriendHelper";
	/**
	 * Adds the friend unless one with the same user_name, ignoring case, is already stored; for
	 * example, "Ana" is skipped when "ana" exists. Exceptions are logged, not thrown.
	 */
	public static void addFriend(Friend friend){
		try{
			List<Friend> friends = getFriends();
			for (Friend friendPref : friends){
				if (friendPref.user_name.toLowerCase().equals(friend.user_name.toLowerCase())){
					// Already a friend: nothing to add
					return;
				}
			}
			friends.add(friend);
			FriendList fiendList = new FriendList();
			fiendList.friends = friends;
			Gson gson = WebServicesCalls.getGson();
			
			
			String json = gson.toJson(fiendList);
			
			
			SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("friends", json);
			editor.commit();
			
			Log.i(TAG, json);
		}catch(Exception ex){
			Log.e(TAG, "Ha ocurrido algun error obteniendo amigos");
			ex.printStackTrace();
		}
	}
	public static void removeFriend(String username){
		try{
			List<Friend> friends = getFriends();
			boolean encontrado = false;
			int location = -1;
			// If several entries match, location ends at the last one, and only that one is
			// removed.
			for (Friend friendPref : friends){
				if (friendPref.user_name.toLowerCase().equals(username.toLowerCase())){
					encontrado = true;
					location = friends.indexOf(friendPref);
				}
			}
			if (encontrado){
				friends.remove(location);
				FriendList fiendList = new FriendList();
				fiendList.friends = friends;
				Gson gson = WebServicesCalls.getGson();
				
				
				String json = gson.toJson(fiendList);
				
				
				SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("friends", json);
				editor.commit();
				
				Log.i(TAG, json);
			}
		}catch(Exception ex){
			Log.e(TAG, "Ha ocurrido algun error borrando amigo");
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Returns a new list on each call, empty when nothing is stored. Entries that are null or have
	 * a null or empty user_name are dropped, so the next write removes them from storage too.
	 */
	public static List<Friend> getFriends(){
		List<Friend> friends = new ArrayList<Friend>();
		String jsonFriends = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).getString("friends", "");
		if (!jsonFriends.equals("")){
			Gson gson = WebServicesCalls.getGson();
			FriendList friend = gson.fromJson(jsonFriends, FriendList.class);
			for (Friend f : friend.friends){
				if (f!=null && f.user_name!= null && !f.user_name.equals("")){
					friends.add(f);
				}
			}
		}else{
			return friends;
		}		
		return friends;
		
	}
	
	/**
	 * Only the stored friend's profile_image is replaced, and removing and re-adding moves that
	 * friend to the end of the list. A name that matches no friend changes nothing.
	 */
	public static void updateFriendProfileImage(UpdateFriendInfo userInfo){
		List<Friend> myFriends = getFriends();
		Friend targetFriend = null;
		for (Friend friendPref : myFriends){
			if (friendPref.user_name.toLowerCase().equals(userInfo.user_name.toLowerCase())){
				targetFriend=friendPref;
			}
		}
		if (targetFriend!=null){
			myFriends.remove(targetFriend);
			targetFriend.profile_image = userInfo.profile_image;
			myFriends.add(targetFriend);
			FriendList fiendList = new FriendList();
			fiendList.friends = myFriends;
			Gson gson = WebServicesCalls.getGson();
			
			
			String json = gson.toJson(fiendList);
			
			
			SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("friends", json);
			editor.commit();
		}
	}
	
	public static void setFriendsUpdated(boolean updated){
		SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("friends_updated", updated);
		editor.commit();
	}
	
	/**
	 * Defaults to false when the flag was never written.
	 */
	public static boolean getFriendsUpdated(){
		return QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).getBoolean("friends_updated", false);
	}
	
	

	
	/**
	 * Deletes only the friend list; the friends_updated flag keeps its value.
	 */
	public static void cleanFriends(){
		SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("friends");
		editor.commit();
	}
	
}
