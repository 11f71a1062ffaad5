/*
 * Runs the multiplayer lobby screen: it sends users who are not logged in to Landing, and
 * otherwise reads the launching intent's extras on every resume to choose a LobbyState, which
 * manageState acts on. It can check credentials with the web service, connect the shared
 * networkController, show an incoming challenge, or ask for a random match. When the network layer
 * reports matchStarted, it plays a fixed chain: the opponent panel slides in, a versus bounce, a
 * two-second pause, both panels slide out, then a 3-2-1-ready countdown that opens PlayActivity
 * with the chosen power-ups. mEstadoLobby, mStartingMatch, mTimerFinished and mTimer are shared by
 * that chain and by the exits that can interrupt it (onPause, back, opponent surrender, match
 * cancelled), so each exit resets them before leaving.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.OnAvatarListener;
import com.mivano.multiplayer.usermanagement.PowerUpHelper.PowerUpType;
import com.mivano.multiplayer.usermanagement.ProfileImageHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.UpdateUserInfolnterface;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.CheckCredentialsObject;
import com.mivano.multiplayer.webservices.objects.CheckCredentialsResponse;
import com.mivano.multiplayer.webservices.objects.CreateChallenge;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.multiplayer.webservices.objects.LogQuizEngine;
import com.mivano.multiplayer.webservices.objects.RandomMatchObject;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.utils.DialogHelper;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.IQuizEngineMultiplayerPowerUpsSelector;
import com.mivano.quizengine.widget.PowerUpButton;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.mivano.quizengine.widget.QuizEngineMultiplayerCurrentUser;
import com.mivano.quizengine.widget.QuizEngineMultiplayerPowerUpsSelector;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Implements the power-up selector callback so that tapping a slot in mPowerUpSelector reaches
 * clickPowerUp with that slot's index.
 */
public class Lobby extends MultiPlayerActivity implements IQuizEngineMultiplayerPowerUpsSelector {

	private static final String TAG = "Lobby";

	/**
	 * Frames of the pre-match countdown, stepped in declared order by the repeat listener in
	 * generateCounterNumbers; mStateCounter is null whenever no countdown is running.
	 */
	public enum CounterState {
		Counter_THREE, Counter_TWO, Counter_ONE, Counter_READY
	}

	/**
	 * onResume sets NORMAL or one of the four challenge and rematch states from intent extras; the
	 * cancel states and RELOAD_PENDING are set later by the exit paths, and RELOAD_PENDING also
	 * stops recargarLobbyConAviso from running twice.
	 */
	public enum LobbyState {
		NORMAL, REMATCH, CHALLENGE_SENT, CHALLENGE_RECEIVED, CHALLENGE_ACCEPTED, MATCH_CANCELLED, MATCH_CANCELLED_BY_SURRENDER, RELOAD_PENDING
	}

	QuizEngineMultiplayerCurrentUser mCurrentUserPanel, mOpponentPanel;
	AnimationSet mAnimationCounter321ready;
	QuizEngineButton mRandomButton, mFriendButton;
	LinearLayout mButtonsPanel;
	RelativeLayout mSeparador;
	LobbyState mEstadoLobby;
	QuizEngineMultiplayerPowerUpsSelector mPowerUpSelector;
	Dialog mLogoutDialog;
	/**
	 * True from startMatchAnimations until an exit path clears it; onPause, back and the cancel
	 * callbacks use it to tell whether a match start is in progress.
	 */
	boolean mStartingMatch = false;
	/**
	 * Set true once the countdown reaches READY and ends, or when an exit stops the timer, so that
	 * a later onPause (for example, when PlayActivity covers the lobby) does not cancel the match.
	 */
	boolean mTimerFinished = false;
	/**
	 * The two-second versus pause; it is null until the opponent slide-in finishes, and only a
	 * non-null timer makes onPause call RemoveMatch.
	 */
	CountDownTimer mTimer;
	private CounterState mStateCounter;
	ImageView mTresDosUnoReady;
	Animation animationAppearOpponent;
	WebServicesCalls.AcceptChallengeTask mAcceptChallengeTask;
	WebServicesCalls.CheckCredentialsTask mCheckCredentialsTask;
	/**
	 * Filled from the "server" and "user_name_challenger" extras in the two challenge states; they
	 * feed the challenge dialog text, NetworkController.setServerInfo and CreateChallenge.
	 */
	String mDisplayName = "", mServer = "";
	/**
	 * Kept as a field so that both the "Creating match" HUD cancel and back() can cancel the
	 * request in flight.
	 */
	WebServicesCalls.RandomMatchRequestTask randomTask;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns early to Landing, so none of the view fields below are assigned for a user who
		// is not logged in.
		if (!UserManagementHelper.isLoggued()) {
			Intent intent = new Intent(this.getApplicationContext(), Landing.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_multi_lobby);
			mRandomButton = (QuizEngineButton) findViewById(R.id.random_match_button);
			mFriendButton = (QuizEngineButton) findViewById(R.id.friend_match_button);
			// Both match buttons start disabled; only activateMatchsButtons enables them, after a
			// connection or a failed request.
			mFriendButton.setEnabled(false);
			mRandomButton.setEnabled(false);
			mCurrentUserPanel = (QuizEngineMultiplayerCurrentUser) findViewById(R.id.custom_user_info);
			mOpponentPanel = (QuizEngineMultiplayerCurrentUser) findViewById(R.id.custom_user_info_opponent);
			mButtonsPanel = (LinearLayout) findViewById(R.id.buttons_panel);
			mSeparador = (RelativeLayout) findViewById(R.id.separador);
			mPowerUpSelector = (QuizEngineMultiplayerPowerUpsSelector) findViewById(R.id.power_up_selector);
			mPowerUpSelector.setIQuizEngineMultiplayerPowerUpsSelector(this);
			mStateCounter = null;
			mTresDosUnoReady =(ImageView) findViewById(R.id.numbersandready);
			// The avatar listener refreshes the panel's own image whenever the user changes their
			// avatar from the panel.
			mCurrentUserPanel.setUser(true, UserManagementHelper.getCurrentUser(), this, new OnAvatarListener() {
				@Override
				public void onAvatarChanged() {
					mCurrentUserPanel.reloadAvatar();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The extras are checked in a fixed order, so the first true flag wins; an intent carrying
		// both "rematch" and "challenge_accepted" gives REMATCH.
		Intent intent = getIntent();
		if (intent.getBooleanExtra("challenge_sended", false)) {
			mEstadoLobby = LobbyState.CHALLENGE_SENT;
		} else if (intent.getBooleanExtra("challenge_received", false)) {
			mEstadoLobby = LobbyState.CHALLENGE_RECEIVED;
		} else if (intent.getBooleanExtra("rematch", false)) {
			mEstadoLobby = LobbyState.REMATCH;
		} else if (intent.getBooleanExtra("challenge_accepted", false)) {
			mEstadoLobby = LobbyState.CHALLENGE_ACCEPTED;
		} else {
			mEstadoLobby = LobbyState.NORMAL;
		}
		manageState();
	}
	/**
	 * Dismisses any HUD left from an earlier step, then acts on mEstadoLobby; the dismiss runs on
	 * the UI thread because manageState can be reached from a dialog click as well as from
	 * onResume.
	 */
	private void manageState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mHudDialog != null && mHudDialog.isShowing()) {
					mHudDialog.dismiss();
				}
			}
		});
		// Shows the waiting HUD with sent=false, so cancelling it does nothing, and puts the
		// accept or decline dialog over it.
		if (mEstadoLobby == LobbyState.CHALLENGE_RECEIVED) {
			waitingForChallenge(false);
			mServer = getIntent().getStringExtra("server");
			mDisplayName = getIntent().getStringExtra("user_name_challenger");
			showChallengeToAccept();
		} else if (mEstadoLobby == LobbyState.CHALLENGE_ACCEPTED) {
			waitingForChallenge(false);
			mServer = getIntent().getStringExtra("server");
			mDisplayName = getIntent().getStringExtra("user_name_challenger");
			NetworkController.setServerInfo(mServer);
			networkController.connect(true);
		} else if (mEstadoLobby == LobbyState.CHALLENGE_SENT) {
			waitingForChallenge(true);
		} else if (mEstadoLobby == LobbyState.REMATCH) {
			if (networkController.isConnected()) {
				startMatchAnimations();
			}
		} else if (mEstadoLobby == LobbyState.NORMAL) {
			if (!NetworkController.getServerInfo().equals("")) {
				networkController.connect(false);
				if (networkController.isConnected()) {
					activateMatchsButtons(true);
				}
			} else {
				QuizEngineApplication.JUST_STARTED = true;
			}
			CheckCredentialsObject checkObject = new CheckCredentialsObject(QuizEngineApplication.JUST_STARTED,
					UserManagementHelper.getDeviceId(), UserManagementHelper.getCountryISOCODE(), getResources()
					.getString(R.string.app_version));
			// The task gets a WeakReference to the activity and reports back through
			// checkCredentialsCallback; the field is kept so every path that restarts or leaves
			// the lobby can cancel it.
			mCheckCredentialsTask = new WebServicesCalls.CheckCredentialsTask(new WeakReference<>(Lobby.this),
					checkObject);
			mCheckCredentialsTask.run();
		}
	}

	/**
	 * Declining returns to NORMAL and reruns manageState, which starts the ordinary credentials
	 * check. Accepting leaves the state at CHALLENGE_RECEIVED and connects to the challenger's
	 * server, so setNotInMatch then sends AcceptChallengeTask.
	 */
	private void showChallengeToAccept() {
		final Dialog dialogChallenge = new Dialog(this, R.style.BlackDialog);
		dialogChallenge.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogChallenge.setContentView(R.layout.activity_multi_rematch_dialog);
		CustomFontTextView resolve_title = (CustomFontTextView) dialogChallenge.findViewById(R.id.resolve_title);
		resolve_title.setText(getResources().getString(R.string.challenge));
		CustomFontTextView resolve_subtitle = (CustomFontTextView) dialogChallenge.findViewById(R.id.resolve_subtitle);
		String subtitle = String.format(getResources().getString(R.string.challenge_subtitle), mDisplayName);
		resolve_subtitle.setText(subtitle);
		QuizEngineButton cancelButton = (QuizEngineButton) dialogChallenge.findViewById(R.id.resolve_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogChallenge.dismiss();
				mEstadoLobby = LobbyState.NORMAL;
				manageState();
			}
		});
		QuizEngineButton acceptButton = (QuizEngineButton) dialogChallenge.findViewById(R.id.resolve_accept_button);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogChallenge.dismiss();
				NetworkController.setServerInfo(mServer);
				networkController.connect(true);
			}
		});
		// The accept button shows the generic OK string and not a challenge-specific label.
		acceptButton.setText(getResources().getString(R.string.ok));
		dialogChallenge.show();
	}

	/**
	 * Hides and disables every match control, then shows a cancelable "Waiting for Challenge" HUD.
	 * Only a HUD opened with sent=true reacts to cancel, and it acts on the state at that moment:
	 * CHALLENGE_RECEIVED restarts the lobby, while CHALLENGE_SENT returns to ChallengeActivity and
	 * sends a surrender to withdraw the challenge.
	 */
	private void waitingForChallenge(final boolean sent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRandomButton.setEnabled(false);
				mFriendButton.setEnabled(false);
				mRandomButton.setVisibility(View.GONE);
				mFriendButton.setVisibility(View.GONE);
				mPowerUpSelector.setVisibility(View.GONE);
				mHudDialog = ProgressHUD.show(Lobby.this, "Waiting for Challenge", true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (sent) {
									if (mEstadoLobby == LobbyState.CHALLENGE_RECEIVED) {
										if (mCheckCredentialsTask != null) {
											mCheckCredentialsTask.cancelTask();
										}
										Intent intent = new Intent(Lobby.this, Lobby.class);
										startActivity(intent);
										finish();
									} else if (mEstadoLobby == LobbyState.CHALLENGE_SENT) {
										onClickFriend(null);
										networkController.sendSurrender();
									}
								}
							}
						});
			}
		});
	}

	/**
	 * Once the base class has handled the connection, the server is told that this player is
	 * connected.
	 */
	@Override
	public void connected() {
		super.connected();
		networkController.sendPlayerConnected();
	}

	/**
	 * Acts only if the user leaves during the start sequence, before the countdown has finished.
	 * Both flags are flipped first so this block runs at most once; the match is removed only if
	 * the versus timer had already been created, and cancelGame gets true only when a reload is
	 * already pending.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mStartingMatch && !mTimerFinished) {
			Log.i(TAG, "onPause cancelling mEstadoLobby:" + mEstadoLobby);
			mStartingMatch = false;
			mTimerFinished = true;
			if (mTimer != null) {
				mTimer.cancel();
				RemoveMatch();
			}
			if (mEstadoLobby == LobbyState.MATCH_CANCELLED) {
				cancelGame(false);
			} else if (mEstadoLobby == LobbyState.RELOAD_PENDING) {
				cancelGame(true);
			} else {
				cancelGame(false);
			}
		}
	}

	/**
	 * Called on the network layer's report; posts to the UI thread. NORMAL re-enables matching. In
	 * either challenge state the accept request is sent (replacing any earlier one) and the state
	 * drops to NORMAL, so a repeat report only re-enables buttons. Every other state except the
	 * two cancel states reloads the lobby with a notice.
	 */
	@Override
	public void setNotInMatch() {
		Log.i(TAG, "setNotInMatch " + mEstadoLobby);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mEstadoLobby == LobbyState.NORMAL) {
					activateMatchsButtons(true);
				} else if (mEstadoLobby == LobbyState.CHALLENGE_RECEIVED || mEstadoLobby == LobbyState.CHALLENGE_ACCEPTED) {
					Log.i(TAG, "launching AcceptChallengeTask");
					mEstadoLobby = LobbyState.NORMAL;
					if (mAcceptChallengeTask != null) {
						mAcceptChallengeTask.cancelTask();
					}
					mAcceptChallengeTask = new WebServicesCalls.AcceptChallengeTask(new WeakReference<>(Lobby.this),
							new CreateChallenge(mServer, mDisplayName));
					mAcceptChallengeTask.run();
					Log.i(TAG, "launched? AcceptChallengeTask");
				} else if (mEstadoLobby != LobbyState.MATCH_CANCELLED && mEstadoLobby != LobbyState.MATCH_CANCELLED_BY_SURRENDER) {
					recargarLobbyConAviso();
				}
			}
		});
	}

	/**
	 * Restores the idle lobby: both match buttons and the power-up selector are visible and
	 * enabled, any countdown state is cleared, and the profile is editable again.
	 */
	public void activateMatchsButtons(boolean activate) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRandomButton.setEnabled(true);
				mFriendButton.setEnabled(true);
				mRandomButton.setVisibility(View.VISIBLE);
				mPowerUpSelector.setVisibility(View.VISIBLE);
				mFriendButton.setVisibility(View.VISIBLE);
				mStateCounter = null;
				mCurrentUserPanel.setEditable(true);
			}
		});
	}

	/**
	 * Sends the random-match request for the current server and shows a cancelable HUD; cancelling
	 * it cancels the task and runs the same logic as the Back key. The random button stays
	 * disabled until activateMatchsButtons.
	 */
	@SuppressLint("NewApi")
	public void onClickRandom(View v) {
		RandomMatchObject randomMatchObject = new RandomMatchObject(NetworkController.getServerInfo());
		randomTask = new WebServicesCalls.RandomMatchRequestTask(new WeakReference<>(this),
				randomMatchObject);
		randomTask.run();
		mHudDialog = ProgressHUD.show(this, "Creating match. Please wait..", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							randomTask.cancel(true);
							back();
						}
					});
		mRandomButton.setEnabled(false);
	}

	/**
	 * Opens the history screen and finishes the lobby, so returning from history goes through a
	 * fresh Lobby instance.
	 */
	public void onClickHistorial(View v) {
		Intent intent = new Intent(this, Historical.class);
		startActivity(intent);
		finish();
	}

	public void onClickFriends(View v) {
	}

	/**
	 * Users with neither Facebook registration nor an email are asked for an email first. Logout
	 * follows a successful update or a dismissed dialog, but a null or failed response leaves the
	 * user logged in.
	 */
	public void onClickLogout(View v) {
		if (!UserManagementHelper.getFacebookRegistered() && UserManagementHelper.getEmail().equals("")) {
			ChangeOrAddEmail(new UpdateUserInfolnterface() {
				@Override
				public void updateUserInfoCallback(Respuesta respuesta) {
					if (respuesta != null && respuesta.getExito())
						Logout();
				}
				@Override
				public void dismissDialog() {
					Logout();
				}
			});
		} else {
			Logout();
		}
	}

	/**
	 * An accepted challenge returns the same match payload as a random request, so both share one
	 * handler.
	 */
	@Override
	public void acceptChallengeTaskCallback(Respuesta respuesta) {
		randomMatchRequestCallback(respuesta);
	}

	/**
	 * A null response is handled like pressing Back; a failure re-enables matching and shows a
	 * toast, a dedicated text for an opponent who has not been connected for a long time,
	 * otherwise the raw error code.
	 */
	@Override
	public void randomMatchRequestCallback(Respuesta respuesta) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Lobby.this.mHudDialog != null && Lobby.this.mHudDialog.isShowing()) {
					Lobby.this.mHudDialog.dismiss();
				}
			}
		});
		if (respuesta == null) {
			back();
		} else if (respuesta.getExito()) {
			parsearRespuestaMatch(respuesta);
		} else {
			activateMatchsButtons(true);
			if(respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_USER_NOT_CONNECTED_LONGTIMEAGO){
				Toast.makeText(this.getApplicationContext(), "Opponent is not connected at the moment",
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this.getApplicationContext(), "ERROR_CODE_NO_DETECTADO"+respuesta.getErrorCode(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Decodes the match with custom Date and int/Integer adapters. An active match with an
	 * opponent is completed with the current user and sent to the socket as start-match. Otherwise
	 * the player is queued: a HUD says so, with its wording chosen by the error code, and
	 * cancelling it sends RemoveRandomMatchRequest, whose success callback re-enables the buttons.
	 * A null decode result changes nothing.
	 */
	private void parsearRespuestaMatch(Respuesta respuesta) {
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer())
				.registerTypeAdapter(int.class, new IntTypeAdapter())
				.registerTypeAdapter(Integer.class, new IntTypeAdapter()).create();
		CreatingMatch creatingMatchResponse = gson.fromJson(respuesta.getData(), CreatingMatch.class);
		if (creatingMatchResponse != null) {
			if (creatingMatchResponse.isActive() && creatingMatchResponse.hasOpponent()) {
				creatingMatchResponse.fillCurrentUser();
				networkController.sendStartMatch(creatingMatchResponse);
			} else {
				if (mHudDialog != null)
					mHudDialog.dismiss();

				if (respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_PROBLEM_CREATING_RANDOM_MATCH) {
					mHudDialog = ProgressHUD.show(this, "You were in the  queue before.Waiting for oponent..", true,
							true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									RandomMatchObject rMatchObject = new RandomMatchObject(NetworkController.getServerInfo());
									new WebServicesCalls.RemoveRandomMatchRequest(new WeakReference<>(Lobby.this),
											rMatchObject).run();
								}
							});
					} else {
						mHudDialog = ProgressHUD.show(this, "Waiting for an opponent", true, true,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										RandomMatchObject rMatchObject = new RandomMatchObject(NetworkController.getServerInfo());
										new WebServicesCalls.RemoveRandomMatchRequest(new WeakReference<>(Lobby.this),
												rMatchObject).run();
									}
								});
					}

			}
		}
	}

	/**
	 * Profile editing is locked on both panels before the animations start, so neither panel opens
	 * EditUserActivity during the start sequence.
	 */
	@Override
	public void matchStarted(CreatingMatch match) {
		Log.i(TAG, "matchStarted");
		super.matchStarted(match);
		mCurrentUserPanel.setEditable(false);
		mOpponentPanel.setEditable(false);
		startMatchAnimations();
	}

	/**
	 * mStartingMatch is set before posting to the UI thread, so an exit that happens before the
	 * animation begins already sees a match start in progress.
	 */
	private void startMatchAnimations() {
		mStartingMatch = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mHudDialog != null) {
					mHudDialog.dismiss();
				}
				mTimerFinished = false;
				mSeparador.setVisibility(View.VISIBLE);
				mOpponentPanel.setVisibility(View.VISIBLE);
				mButtonsPanel.setVisibility(View.GONE);
				// The opponent panel is filled from the game controller's opponent and gets no
				// avatar listener, because only the current user can change an avatar.
				mOpponentPanel.setUser(false, networkController.mGameController.getOponente(), Lobby.this, null);
				animationAppearOpponent = AnimationUtils.loadAnimation(Lobby.this, R.anim.multiplayer_opponent_panel);
				animationAppearOpponent.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Animation animationBounceVs = AnimationUtils.loadAnimation(Lobby.this,
								R.anim.versus_bounce_animation);
						findViewById(R.id.versus).setVisibility(View.VISIBLE);
						mSeparador.startAnimation(animationBounceVs);
						// after the "versus" pause, slide both panels away
						mTimer = new CountDownTimer(2000, 2000) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							// Both panels start sliding together, but only the opponent's
							// slide-out has a listener, so its end hides both panels and starts
							// the countdown.
							@Override
							public void onFinish() {
								Animation animationLeftCurrent = AnimationUtils.loadAnimation(Lobby.this,
										R.anim.multiplayer_user_panel_left);
								Animation animationRightOpponent = AnimationUtils.loadAnimation(Lobby.this,
										R.anim.multiplayer_user_panel_right);
								animationRightOpponent.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										findViewById(R.id.versus).setVisibility(View.GONE);
										mOpponentPanel.setVisibility(View.INVISIBLE);
										mCurrentUserPanel.setVisibility(View.INVISIBLE);
										generateCounterNumbers();
									}
								});
								mOpponentPanel.startAnimation(animationRightOpponent);
								mCurrentUserPanel.startAnimation(animationLeftCurrent);
							}
						}.start();
					}
				});
				mOpponentPanel.startAnimation(animationAppearOpponent);
			}

		});
	}

	/**
	 * A null response is ignored. On success the user from the response replaces the stored one,
	 * and only on a first start is the server applied: an empty server shows a notice and logs to
	 * the server, otherwise a NORMAL lobby stores it, clears JUST_STARTED and connects. A failed
	 * check logs the user out and returns to Landing.
	 */
	@Override
	public void checkCredentialsCallback(Respuesta respuesta) {
		Log.i(TAG, "checkCredentialsCallback");
		if (respuesta != null) {
			if (respuesta.getExito()) {
				GsonBuilder gb = new GsonBuilder();
				Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer())
						.registerTypeAdapter(int.class, new IntTypeAdapter())
						.registerTypeAdapter(Integer.class, new IntTypeAdapter()).create();
				CheckCredentialsResponse responseCheckCredentials = gson.fromJson(respuesta.getData(),
						CheckCredentialsResponse.class);
				mCurrentUserPanel.setUser(true, responseCheckCredentials.getUsuario(), this, new OnAvatarListener() {
					@Override
					public void onAvatarChanged() {
						mCurrentUserPanel.reloadAvatar();
					}
				});
				UserManagementHelper.setUsuario(responseCheckCredentials.getUsuario());
				if (QuizEngineApplication.JUST_STARTED) {
					if (responseCheckCredentials.getServidor().equals("")) {
						showNotServerAvailable();
						new WebServicesCalls.SaveLogToServer(new LogQuizEngine("WS:checkCredentials answer the server is empty"))
								.run();
					} else {
						if (mEstadoLobby == LobbyState.NORMAL) {
							if (!responseCheckCredentials.getServidor().equals("")) {
								NetworkController.setServerInfo(responseCheckCredentials.getServidor());
								QuizEngineApplication.JUST_STARTED = false;
							}
							networkController.connect(false);
							if (networkController.isConnected()) {
								activateMatchsButtons(true);
							}
						}
					}
				}
			} else {
				UserManagementHelper.cleanUsuario();
				// The flag is held true only for the duration of disconnect(), then put back to
				// false.
				mStopIrAlLobbyOverride = true;
				networkController.disconnect();
				mStopIrAlLobbyOverride = false;
				Log.i(TAG, respuesta.toString());
				Toast.makeText(this.getApplicationContext(), respuesta.toString(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, Landing.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * A failed or null removal leaves the buttons as they are, so the player still looks queued.
	 */
	@Override
	public void removeRandomMatchRequestCallback(Respuesta result) {
		if (result != null && result.getExito()) {
			activateMatchsButtons(true);
		}
	}

	/**
	 * Marks a surrender only during a start sequence; recargarLobbyConAviso then moves the state
	 * to RELOAD_PENDING unless one is already pending.
	 */
	@Override
	public void GetOpponentSurrender() {
		Log.i(TAG, "GetOpponentSurrender");
		if (mStartingMatch) {
			mEstadoLobby = LobbyState.MATCH_CANCELLED_BY_SURRENDER;
		}
		recargarLobbyConAviso();
	}

	@Override
	public void matchCancelled() {
		Log.i(TAG, "matchCancelled");
		if (mStartingMatch) {
			mEstadoLobby = LobbyState.MATCH_CANCELLED;
		}
		recargarLobbyConAviso();
	}

	/**
	 * Runs once per lobby instance because RELOAD_PENDING is its own guard. It stops the versus
	 * timer and the countdown animation, then shows a notice that cannot be dismissed; its button
	 * cancels the credentials check and restarts Lobby. An exception while showing the notice is
	 * caught and ignored, and the state stays RELOAD_PENDING.
	 */
	private void recargarLobbyConAviso() {
		if (mEstadoLobby != LobbyState.RELOAD_PENDING) {
			mEstadoLobby = LobbyState.RELOAD_PENDING;
			mStartingMatch = false;
			if (mTimer != null) {
				mTimer.cancel();
				mTimerFinished = true;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mTresDosUnoReady != null) {
						mTresDosUnoReady.clearAnimation();
					}
					if (mAnimationCounter321ready != null) {
						mAnimationCounter321ready.cancel();
						mAnimationCounter321ready.reset();
					}
					try {
						new DialogHelper(Lobby.this, "Match cancelled", "The opponent has abandoned the game!")
								.setCancelable(false).SetOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mCheckCredentialsTask != null) {
											mCheckCredentialsTask.cancelTask();
										}
										Intent intent = new Intent(Lobby.this, Lobby.class);
										startActivity(intent);
										finish();
									}
								}).show();
					} catch (Exception e) {
					}
				}

			});
		}
	}

	/**
	 * Starts on frame 3, and every repeat callback from a child of the animation set moves one
	 * frame (3 to 2 to 1 to READY). The first child end seen at READY nulls mStateCounter, so the
	 * end callbacks of the other children launch nothing more.
	 */
	private void generateCounterNumbers() {
		mTresDosUnoReady.clearAnimation();
		mTresDosUnoReady.setVisibility(View.VISIBLE);
		mStateCounter = CounterState.Counter_THREE;
		mTresDosUnoReady.setImageResource(R.drawable.counter3);
		mAnimationCounter321ready = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.multiplayer_three_two_one_ready);
		for (Animation a : mAnimationCounter321ready.getAnimations()) {
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					if (mStateCounter == CounterState.Counter_THREE) {
						mStateCounter = CounterState.Counter_TWO;
						mTresDosUnoReady.setImageResource(R.drawable.counter2); 
					} else if (mStateCounter == CounterState.Counter_TWO) {
						mStateCounter = CounterState.Counter_ONE;
						mTresDosUnoReady.setImageResource(R.drawable.counter1);
					} else if (mStateCounter == CounterState.Counter_ONE) {
						mStateCounter = CounterState.Counter_READY;
						mTresDosUnoReady.setImageResource(R.drawable.ready); 
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mStateCounter == CounterState.Counter_READY) {
						try {
							mTimerFinished = true;
							mStateCounter = null;
							mOpponentPanel.setVisibility(View.GONE);
							mCurrentUserPanel.setVisibility(View.GONE);
							mSeparador.setVisibility(View.INVISIBLE);
							// The power-ups are handed to the network controller before
							// PlayActivity starts, because the lobby finishes right after.
							networkController.setPowerUps(mPowerUpSelector.getSelectedPowerUps());
							if (mCheckCredentialsTask != null) {
								mCheckCredentialsTask.cancelTask();
							}
							Intent intent = new Intent(Lobby.this.getApplicationContext(), PlayActivity.class);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							activateMatchsButtons(true);
						}
					}
				}
			});
		}
			// setAnimation only attaches the set, which then runs as the view draws; the listeners
			// above are already in place by then.
			mTresDosUnoReady.setAnimation(mAnimationCounter321ready);
	
	}

	/**
	 * Only the current user's own panel opens the profile editor; taps on the opponent panel do
	 * nothing.
	 */
	public void onClickEditProfile(View v) {
		if (v instanceof QuizEngineMultiplayerCurrentUser) {
			QuizEngineMultiplayerCurrentUser sender = (QuizEngineMultiplayerCurrentUser) v;
			if (sender.getIsCurrent()) {
				Intent intent = new Intent(this, EditUserActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Also called with a null view when the sender cancels the waiting HUD.
	 */
	public void onClickFriend(View v) {
		Intent intent = new Intent(this, ChallengeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ProfileImageHelper.clean();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@SuppressLint("NewApi")
	private void back() {
		if (mStartingMatch) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Abandon match")
					.setMessage("Are you sure you want to surrender?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							networkController.sendSurrender();
							if (mTimer != null) {
								mTimer.cancel();
							}
							mOpponentPanel.clearAnimation();
							mEstadoLobby = LobbyState.RELOAD_PENDING;
							finish();
							if (mCheckCredentialsTask != null) {
								mCheckCredentialsTask.cancelTask();
							}
							Intent intent = new Intent(getApplicationContext(), Lobby.class);
							startActivity(intent);
							Log.i(TAG, "Reloading activity");
						}
					}).setNegativeButton("No", null).show();
		} else {
			if (randomTask != null) {
				randomTask.cancel(true);
			}
			if (mEstadoLobby == LobbyState.CHALLENGE_SENT) {
				super.onBackPressed();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
				if (networkController != null) {
					networkController.disconnect();
				}
			}
		}

	}

	/**
	 * The slot index is used as the request code, so onActivityResult knows which slot the chosen
	 * power-up goes to.
	 */
	@Override
	public void clickPowerUp(int index) {
		Intent intent = new Intent(this, SelectPowerUpActivity.class);
		startActivityForResult(intent, index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The power-up chosen for slot requestCode replaces that slot's earlier choice and shows in it.
		if (resultCode == RESULT_OK) {
			PowerUpType chosen = (PowerUpType) data.getSerializableExtra("power_up");
			// values().remove drops one entry whose slot number equals requestCode. Then put
			// either adds the choice or moves it if it was already in another slot: with {A=1,
			// B=2}, choosing A for slot 2 leaves {A=2}.
			mPowerUpSelector.getSelectedPowerUps().values().remove(requestCode);
			mPowerUpSelector.getSelectedPowerUps().put(chosen, requestCode);
			// Slot numbers start at 1, so request code 3 updates R.id.power_up_3 through slots[2].
			int[] slots = {R.id.power_up_1, R.id.power_up_2, R.id.power_up_3, R.id.power_up_4};
			((PowerUpButton) mPowerUpSelector.findViewById(slots[requestCode - 1])).setPowerUpType(chosen);
		}
	}

}
