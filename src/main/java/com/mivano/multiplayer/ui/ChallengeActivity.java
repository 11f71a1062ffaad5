/*
 * Lets the player pick an opponent from two tabs, and also search for, add and remove friends. One
 * tab lists Facebook friends who have the app, and the other lists the locally stored friends.
 * Each row or search action starts a WebServicesCalls task that holds this activity weakly. The
 * task reports back through challengeFriendCallback, searchFriendCallback, removeFriendCallback or
 * getFriendsCallback, which update FriendHelper and rebind the list. mLock and the single shared
 * mDialog progress HUD tie each button's request to its callback. The Facebook tab loads only when
 * it is first selected, going through login, a permission request and a friend query.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.FriendHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.WebServiceInterface;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.Challenge;
import com.mivano.multiplayer.webservices.objects.Friend;
import com.mivano.multiplayer.webservices.objects.FriendObject;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.SearchFriend;
import com.mivano.multiplayer.webservices.objects.UpdateFriendInfo;
import com.mivano.multiplayer.webservices.objects.UserObject;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.InstalledFbAppAdapter;
import com.mivano.quizengine.adapters.InstalledLocalFriendAppAdapter;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.utils.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.actions.GetFriendsAction;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChallengeActivity extends MultiPlayerActivity {

	private static final String TAG = "Challenge";
	ListView mListaFb;
	ListView mListaFriends;
	EditText mMultiSearchInput;
	Button mMultiButtonSearch;
	ProgressHUD mDialog;
	GetFriendsAction mFriendsAction;

	SimpleFacebook mSimpleFacebook;
	/**
	 * Facebook friends whose installed flag is true, sorted by name; row positions in mListaFb
	 * index into it, and it stays null until the friend query completes.
	 */
	List<Profile> mFBInstalled;
	/**
	 * The list last taken from FriendHelper and handed to the local adapter, so a row position in
	 * mListaFriends indexes it directly.
	 */
	List<Friend> mLocalInstalled;
	/**
	 * Set once the Facebook list is bound; until then every visit to the Facebook tab shows the
	 * wait dialog.
	 */
	boolean fbFriendsLoaded;
	boolean fbFriendsLoading;
	/**
	 * Set before a challenge, delete or search task starts. The matching callback clears it, and
	 * so does cancelling the add-friend or challenge dialog. While it is set, the row and search buttons do
	 * nothing.
	 */
	boolean mLock;

	/**
	 * Holds the Facebook profile id or the local user name of the friend being challenged, and is
	 * reset to null before each new challenge.
	 */
	String mChallengedDisplayNameFriend;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_multi_challenge);
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		fbFriendsLoading = false;
		fbFriendsLoaded = false;
     	mListaFb = (ListView)findViewById(R.id.multi_fb__friends_list);
		mListaFriends = (ListView)findViewById(R.id.multi_friends_list);
		mMultiSearchInput = (EditText)findViewById(R.id.multi_friend_search);
		mMultiButtonSearch = (Button)findViewById(R.id.multi_button_search);


		Resources res = getResources();
		final TabHost tabs = (TabHost)findViewById(android.R.id.tabhost);
		tabs.setup();

		TabHost.TabSpec spec = tabs.newTabSpec("FacebookFriends");
		spec.setContent(R.id.tab1);
		spec.setIndicator("Fb Friends", res.getDrawable(R.drawable.askfacebook));
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tabLocalFriends");
		spec.setContent(R.id.tabLocalFriends);
		spec.setIndicator("Friends", res.getDrawable(R.drawable.ae));
		tabs.addTab(spec);

		// The local tab is selected before the listener is attached, so the initial selection does
		// not trigger a Facebook load; that waits until the user opens the Facebook tab.
		tabs.setCurrentTab(1);
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if(tabId.equals("FacebookFriends")){
					if(!fbFriendsLoaded){
						// fbFriendsLoading is set when the first request starts and is not cleared
						// in this class, so the login and query are requested at most once per
						// activity instance; later visits before they finish only show the dialog
						// again.
						if(!fbFriendsLoading){
							loadFbFriends();
							fbFriendsLoading = true;
						}

					// The HUD is cancelable; cancelling switches back to the local tab, whose
					// branch below dismisses any dialog still showing.
					mDialog = ProgressHUD.show(ChallengeActivity.this, "Getting friends. Please wait...", true,
								true, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										tabs.setCurrentTab(1);
									}
								});
						// Every key press on the dialog is consumed and returns to the local tab;
						// Back also leaves the screen through onBackClick.
						mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									onBackClick(null);
								}
								tabs.setCurrentTab(1);
								return true;
							}
						});
					}
				}else if(tabId.equals("tabLocalFriends")){
					// Leaving the Facebook tab hides the wait dialog but does not stop the pending
					// Facebook request, whose completion still binds the list.
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
				}
			}
		});
		mLock = false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the local list is rebound from FriendHelper whenever the screen
		// returns to the foreground.
		loadFriends();

		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Logs in first when needed; only a successful login continues to getFbFriends, while failure,
	 * exception or refused permissions leave the Facebook tab without a list.
	 */
	private void loadFbFriends() {
		if(!mSimpleFacebook.isLogin()){
			mSimpleFacebook.login(new OnLoginListener() {
				@Override
				public void onThinking() {
				}

				@Override
				public void onNotAcceptingPermissions(Permission.Type type) {
				}

				@Override
				public void onLogin() {
					getFbFriends();
				}

				@Override
				public void onFail(String reason) {
				}

				@Override
				public void onException(Throwable throwable) {
				}
			});

		}else{
			getFbFriends();
		}

	}

	/**
	 * Runs in two passes when the user_friends permission is missing: the first pass requests it
	 * and, on success, calls itself again, which then finds the permission granted and queries
	 * friends. The fbFriendsLoaded guard makes a late call do nothing once the list is bound.
	 */
	private void getFbFriends() {
		if(!fbFriendsLoaded)
		{

			final List<String> grantedPermissions = mSimpleFacebook.getGrantedPermissions();
			if (!grantedPermissions.contains(Permission.USER_FRIENDS.getValue()))
			{

				Permission[] new_permissions = new Permission[]{Permission.USER_FRIENDS};
				mSimpleFacebook.requestNewPermissions(new_permissions, true, new OnNewPermissionsListener() {

					@Override
					public void onThinking() { }

					@Override
					public void onNotAcceptingPermissions(Permission.Type type) {}

					@Override
					public void onFail(String reason) {}

					@Override
					public void onException(Throwable throwable) {}

					@Override
					public void onSuccess(String accessToken) {
						getFbFriends();
					}
				});

			}else
			{
		       // Only the installed flag, name and picture are requested; the installed flag is
		       // what filters the list below.
		       final Profile.Properties properties = new Profile.Properties.Builder()
												        .add("installed")
												        .add("name")
														.add("picture")
												        .build();

				mSimpleFacebook.getFriends(properties,new OnFriendsListener() {
					@Override
					public void onThinking() {
					}
					@Override
					public void onException(Throwable throwable) {
					}
					@Override
					public void onFail(String reason) {
					}
					@Override
					public void onComplete(List<Profile> friends) {
						mFBInstalled = new ArrayList<Profile>();
						for (Profile friend: friends) {
							// Keeps only friends whose installed value prints as true, so a friend
							// without the app is left out.
							if(friend.getInstalled().toString().equals("true")){
								mFBInstalled.add(friend);
							}
						}
						// String.compareTo makes the order case-sensitive: "Zoe" sorts before
						// "ana" because uppercase letters come first.
						Collections.sort(mFBInstalled, new Comparator<Profile>() {
							@Override
							public int compare(Profile o1, Profile o2) {
								return o1.getName().compareTo(o2.getName());
							}
						});
						InstalledFbAppAdapter adapter = new InstalledFbAppAdapter(ChallengeActivity.this,mFBInstalled);
						
						mListaFb = (ListView)findViewById(R.id.multi_fb__friends_list);
		     		    mListaFb.setAdapter(adapter);

		     		  // Closes the wait dialog opened by the tab listener, then marks the load
		     		  // finished so later tab visits skip the dialog.
		     		  if(mDialog.isShowing())
							mDialog.dismiss();
		     		   fbFriendsLoaded = true;
					}
				});
			}
		}
	}

	/**
	 * Binds the current FriendHelper list at once. If the list has not yet been fetched from the
	 * server, it also starts GetFriendsTask behind a non-cancelable HUD and disables search until
	 * getFriendsCallback runs. That callback sets the updated flag before calling back in, so the
	 * second call only rebinds.
	 */
	private void loadFriends(){
		if(!FriendHelper.getFriendsUpdated()){
			mMultiSearchInput.setEnabled(false);
			mMultiButtonSearch.setEnabled(false);

			mDialog = ProgressHUD.show(this, "Getting friends", true,
					false, null);
			WeakReference<WebServiceInterface> socketListener = new WeakReference<>(this);
			WebServicesCalls.GetFriendsTask getFriendsTask = new WebServicesCalls.GetFriendsTask(socketListener, new UserObject());
			getFriendsTask.run();
		}
		mLocalInstalled = FriendHelper.getFriends();
		InstalledLocalFriendAppAdapter adapter = new InstalledLocalFriendAppAdapter(this, mLocalInstalled);
		mListaFriends.setAdapter(adapter);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Forwards results to SimpleFacebook so the login and permission flows started from
		 // loadFbFriends can reach their listeners.
		 mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * The button's parent is taken as the row, and its list position indexes mLocalInstalled, the
	 * same list the adapter shows. mLock is set before the task starts, so repeated taps are
	 * ignored until the callback or a cancel clears it.
	 */
	public void onClickChallengeLocalFriend(View v){

		if(!mLock){
			mChallengedDisplayNameFriend = null;
			mLock = true;
			int position = mListaFriends.getPositionForView((View) v.getParent());
			Friend friend = mLocalInstalled.get(position);
			challengeLocalFriend(friend);
		}
	}

	/**
	 * Same as the local variant, but the position comes from mListaFb and indexes mFBInstalled.
	 */
	public void onClickChallengeFbFriend(View v){
		if(!mLock){
			mChallengedDisplayNameFriend = null;
			mLock = true;
			int position = mListaFb.getPositionForView((View) v.getParent());
			Profile profile = mFBInstalled.get(position);
			challengeFriend(profile);
		}

	}


	/**
	 * The lock is cleared only in removeFriendCallback, because the removal HUD has no cancel
	 * listener.
	 */
	public void onClickDeleteFriend(View v){
		if(!mLock){
			mLock = true;
			int position = mListaFriends.getPositionForView((View) v.getParent());
			Friend friend = mLocalInstalled.get(position);
			deleteFriend(friend);
		}
	}


	private void deleteFriend(Friend friend) {
		WeakReference<WebServiceInterface> activityWeakRef = new WeakReference<>(this);
		// The server is told the user name; the local list changes only after removeFriendCallback
		// gets a non-empty name back.
		WebServicesCalls.RemoveFriendTask removeFriendTask = new WebServicesCalls.RemoveFriendTask(activityWeakRef, new FriendObject(friend.user_name));
		removeFriendTask.run();

		mDialog = ProgressHUD.show(this, "Removing friend", true,
				true, null);
	}

	private void challengeFriend(Profile profile) {
		// The Facebook profile id identifies the opponent in the Challenge; the display name is
		// used only in the HUD text.
		mChallengedDisplayNameFriend = profile.getId();
		final Challenge challenge = new Challenge(NetworkController.getServerInfo() , profile.getId());
		final WebServicesCalls.ChallengeFbFriendTask challengeTask = new WebServicesCalls.ChallengeFbFriendTask(new WeakReference<>(ChallengeActivity.this), challenge);
		challengeTask.run();

		mDialog = ProgressHUD.show(this, "Challenging " + profile.getName(), true,
				true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task and releases mLock so another
						// friend can be challenged.
						challengeTask.cancel(true);
						mLock = false;
					}
				});
	}

	private void challengeLocalFriend(Friend friend) {
		mChallengedDisplayNameFriend = friend.user_name;
		// Local friends are challenged by user name, through the createLocalFriendChallenge
		// factory and a separate task type.
		final Challenge challenge = Challenge.createLocalFriendChallenge(NetworkController.getServerInfo(), friend.user_name);
		final WebServicesCalls.ChallengeLocalFriendTask challengeTask = new WebServicesCalls.ChallengeLocalFriendTask(new WeakReference<>(ChallengeActivity.this), challenge);
		challengeTask.run();

		mDialog = ProgressHUD.show(this, "Challenging " + friend.user_name, true,
				true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						challengeTask.cancel(true);
						mLock = false;
					}
				});

	}

	@Override
	public void challengeFriendCallback(Respuesta respuesta) {
		mLock = false;
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		if(respuesta != null){
			if(respuesta.getExito()){
				 // Gson is built with the date deserializer and with int adapters for both int and
				 // Integer fields, the same setup the other callbacks use.
				 GsonBuilder gb = new GsonBuilder();
				 Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer())
						 	   .registerTypeAdapter(int.class, new IntTypeAdapter())
						 	   .registerTypeAdapter(Integer.class, new IntTypeAdapter())
						 	   .create();
				 UpdateFriendInfo userInfo = gson.fromJson(respuesta.getData(), UpdateFriendInfo.class);
				 FriendHelper.updateFriendProfileImage(userInfo);
				 Intent lobbyIntent = new Intent(this, Lobby.class);
				 lobbyIntent.putExtra("challenge_sended", true);
				 startActivity(lobbyIntent);
			}else{
				 if(respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_USER_WITHOUT_DEVICE){
					 Toast.makeText(getApplicationContext(), "This user is not longer playing.", Toast.LENGTH_SHORT).show();
				 }else if(respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_FRIEND_NOT_EXISTS){
					 Toast.makeText(getApplicationContext(), "This user was deleted from our records", Toast.LENGTH_SHORT).show();
				 }else{
					 Toast.makeText(getApplicationContext(), "Error sending challenge", Toast.LENGTH_SHORT).show();
				 }
			}
		}
	}


	@Override
	public void searchFriendCallback(Respuesta respuesta) {
		mLock = false;
		mMultiButtonSearch.setEnabled(true);
		mMultiSearchInput.setEnabled(true);
		// With the add-friend dialog, cancel() also runs its cancel listener, which cancels the
		// finished search task and clears mLock once more.
		if(mDialog.isShowing()){
			mDialog.cancel();
		}

		if(respuesta != null){
			if(respuesta.getExito()){
				// The server may send the literal text null for no match; that case and missing
				// data both show the no-player message.
				if(respuesta.getData() != null && !respuesta.getData().equals("null")){
					 GsonBuilder gb = new GsonBuilder();
					 Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer())
							 	.registerTypeAdapter(int.class, new IntTypeAdapter())
							 	.registerTypeAdapter(Integer.class, new IntTypeAdapter())
							 	.create();
					Friend friend = gson.fromJson(respuesta.getData(),Friend.class);
					AddFriend(friend);
				}else{
					Toast.makeText(getApplicationContext(), "No player with this name", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Error searchFriendCallback", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Checks the parsed result before storing it. A null user_name means no such user, and an
	 * exact, case-sensitive match against FriendHelper's list means a duplicate. Only a new friend
	 * is added, after which the list is rebound and the search box cleared.
	 */
	private void AddFriend(Friend friend ){

		if(friend.user_name != null){
			List<Friend> friends = FriendHelper.getFriends();
			boolean found = false;
			for (Friend f : friends) {
				if(f.user_name.equals(friend.user_name)){
					found = true;
					break;
				}
			}

			if(!found  ){
				FriendHelper.addFriend(friend);
				loadFriends();
				mMultiSearchInput.setText("");
			}else{
				DialogHelper dialog = new DialogHelper(this, "", "User is already your friend");
				dialog.setCancelable(true).show();
			}
		}else{
			DialogHelper dialog = new DialogHelper(this, "", "User not exists");
			dialog.setCancelable(true).show();
		}
	}


	@Override
	public void removeFriendCallback(Respuesta respuesta) {
		mLock = false;
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
		if(respuesta != null){
			if(respuesta.getExito()){
				String friendDeleted = respuesta.getData();
				if(friendDeleted == null || friendDeleted.equals("")){
					return;
				}
				FriendHelper.removeFriend(respuesta.getData());
				loadFriends();

			}
		}

	}


	@SuppressLint("DefaultLocale")
	public void onClickAddFriend(View view){
		if(!mMultiSearchInput.getText().toString().equals("") && !mLock){
			if(!mMultiSearchInput.getText().toString().toLowerCase(Locale.US).equals(UserManagementHelper.getUserId())){
				// existe ?
				List<Friend> friends = FriendHelper.getFriends();
				boolean found = false;
				for (Friend f : friends) {
					if(f.user_name.toLowerCase(Locale.US).equals(mMultiSearchInput.getText().toString().toLowerCase())){
						new DialogHelper(this, getString(R.string.dialog_friend_previously_info),
								getString(R.string.dialog_friend_previously_added)).setCancelable(true).show();
						found = true;
						break;
					}
				}

				if(!found){
					mLock = true;
					// The search sends the text as typed, without lowercasing;
					// searchFriendCallback continues with AddFriend.
					final WebServicesCalls.SearchFriendTask searchTask = new WebServicesCalls.SearchFriendTask(new WeakReference<>(ChallengeActivity.this),
							              new SearchFriend(mMultiSearchInput.getText().toString()));
					searchTask.run();

					mDialog = ProgressHUD.show(this, "Adding friend", true,
							true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									searchTask.cancel(true);
									mLock = false;
								}
							});
				}
			}else{
				new DialogHelper(this, getString(R.string.dialog_friend_previously_info),
								getString(R.string.dialog_friend_is_you)).setCancelable(true).show();
			}
		}
	}

	@Override
	public void getFriendsCallback(Respuesta respuesta) {
		mLock = false;
		mMultiButtonSearch.setEnabled(true);
		mMultiSearchInput.setEnabled(true);
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}

		if(respuesta != null){
			if(respuesta.getExito()){
				  GsonBuilder gb = new GsonBuilder();
				  Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer())
						  	.registerTypeAdapter(int.class, new IntTypeAdapter())
						  	.registerTypeAdapter(Integer.class, new IntTypeAdapter())
						  	.create();

				  List<Friend> frienList = gson.fromJson(respuesta.getData(), new TypeToken<List<Friend>>(){}.getType());
				  if(frienList != null){
					  for (Friend f : frienList) {
						  FriendHelper.addFriend(f);
					  }
					  FriendHelper.setFriendsUpdated(true);
					  loadFriends();
				  }
			}else{
				Toast.makeText(getApplicationContext(), "Error getFriendsCallback", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed(){
		onBackClick(null);
	}

	/**
	 * Dismisses the HUD first so it is not left on the finishing activity, then opens Lobby
	 * explicitly rather than returning to the previous screen. The Facebook wait dialog's Back key
	 * also comes here.
	 */
	public void onBackClick(View v){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}

		finish();
		Intent intent = new Intent(getApplicationContext(), Lobby.class);
		startActivity(intent);
	}
}
