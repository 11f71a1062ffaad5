/*
 * Base activity for the multiplayer screens. On creation it watches the phone call state and sends
 * the user back to MainActivity when no network is connected. On each resume it fetches the shared
 * NetworkController and registers a push receiver, which onPause unregisters. It takes
 * NetworkController events through GameInterface: most of them only log, state changes go to the
 * overridable setStateString and Logger hooks, and a valid two-player match start installs a
 * GameController. Helpers cancel the game or move to the lobby, landing or main screen. A
 * recovery-email dialog sends the user through a web call whose result arrives in
 * updateUserInfoCallback.
 */
package com.mivano.multiplayer.ui.parents;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mivano.multiplayer.sockets.GameController;
import com.mivano.multiplayer.sockets.GameInterface;
import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.ui.Landing;
import com.mivano.multiplayer.ui.Lobby;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.UpdateUserInfolnterface;
import com.mivano.multiplayer.webservices.WebServiceInterface;
import com.mivano.multiplayer.webservices.WebServiceInterfaceUserManagement;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.multiplayer.webservices.objects.LogQuizEngine;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.push.BroadcastPush;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.utils.DialogHelper;
import com.mivano.quizengine.widget.CustomFontEditText;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class MultiPlayerActivity extends WebServiceActivity implements GameInterface, WebServiceInterfaceUserManagement {
    private static final String TAG = "MultiPlayerActivity";

    /**
     * Static, so it is shared by every instance: while true, cancelGame still finishes the
     * activity but starts no next screen, and it stays set until code clears it.
     */
    public static boolean mStopIrAlLobbyOverride = false;
    /**
     * Kept as a field so onDestroy can unregister the same listener object that onCreate
     * registered.
     */
    PhoneCallListener mCallListener;

    /**
     * Assigned only in onResume, so it is null between onCreate and the first resume;
     * checkNetWorkController sets it back to null when no GameController is attached.
     */
    protected NetworkController networkController;
    protected AlertDialog mRequestingRematchDialog;
    /**
     * Progress indicator for the email update; updateUserInfoCallback cancels it, and a user
     * cancel aborts the update task.
     */
    protected ProgressHUD mHudDialog;
    protected boolean mGameOver = false;
    boolean mEsElJugador1;
    int mPreguntaActual = -1;
    /**
     * Held as a field so updateUserInfoCallback can dismiss the dialog after a successful update.
     */
    protected Dialog mSetEmailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // From here until onDestroy, every non-idle call state reaches cancelGame(false), which
        // disconnects and leaves for MainActivity.
        mCallListener = new PhoneCallListener(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Runs after the listener is registered, so even when this finishes at once for lack of
        // network, onDestroy still finds a listener to remove.
        checkInternetConnection();

    }

    /**
     * Internet counts as present only when an active network exists and is both connected and
     * available; a null active network, as in airplane mode, shows the toast, finishes this screen
     * and opens MainActivity.
     */
    private void checkInternetConnection(){
        boolean hayInternet = false;
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()){
            if(networkInfo.isAvailable()) {
                hayInternet = true;
            }
        }
        if(!hayInternet) {
            Toast.makeText(getApplicationContext(), "You are not connected to internet", Toast.LENGTH_SHORT).show();
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume, and every later call in this class goes through this
        // reference.
        networkController = NetworkController.getNetworkController(this);
        QuizEngineApplication.activityResumed();
        // Registered with priority 2 for this action on each resume; onPause must unregister it,
        // or the next resume would register it twice.
        android.content.IntentFilter filter = new android.content.IntentFilter("com.mivano.NOTIFY_PUSH");
        filter.setPriority(2);
        this.registerReceiver(BroadcastPush.BroadcastPushOpenAppReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The match is cancelled only when the pause comes from the screen turning off; pausing
        // for another activity with the screen on keeps it.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if(!isScreenOn)
            cancelGame(false);
        QuizEngineApplication.activityPaused();
        unregisterReceiver(BroadcastPush.BroadcastPushOpenAppReceiver);
    }
    
    @Override
    public void OnStateChanged(NetworkController.NetworkState estado) {

        // Each known state is passed as a readable label to setStateString and Logger, which do
        // nothing here; an unrecognised state only reaches Logger.
        switch(estado) {
            case NetworkStateConnectingToServer:
                setStateString("Connecting");
                Logger("Connecting");
                break;

            case NetworkStateFailedToConnect:
                setStateString("Failed to connect");
                Logger("Failed to connect");
                break;

            case NetworkStateConnected:
                setStateString("Connected");
                Logger("Connected");
                break;

            case NetworkStatePendingMatchStatus:
                setStateString("Pending Match Status");
                Logger("NetworkStatePendingMatchStatus");
                break;

            case NetworkStateReceivedMatchStatus:
                setStateString("Received Match Status");
                Logger("Received Match Status");
                break;

            case NetworkStatePendingMatchStart:
                setStateString("Pending Start");
                Logger("Pending Start");
                break;

            case NetworkStateMatchActive:
                setStateString("Match Active");
                Logger("Match Active");
                break;

            default:
                Logger("Estado no reconocido");
                break;
        }
    }

    @Override
    public void setNotInMatch() {
        Log.i(TAG, "setNotInMatch");
    }

    @Override
    public void connected() {

    }

    @Override
    public void matchStarted(final CreatingMatch creatingMatch) {


        Log.i(TAG, "matchStarted");
        ArrayList<Usuario> players = creatingMatch.getPlayers();
        // A match needs exactly two players: a null list, or one with 1 or 3 entries, cancels with
        // false, which disconnects and goes to MainActivity, and no GameController is installed.
        if(players == null || players.size() != 2) {
            Log.e(TAG, "matchStarted cancelado por players nulo o players.size !=2 ");
            cancelGame(false);
            return;
        }
        networkController.setGameController(new GameController(creatingMatch));
    }

    public void setSelectedPowerUps() {
    }

    @Override
    public void logoAnswered(int answerIndex, byte correct) {
    }

    protected void setStateString(String string) {

    }

    protected void Logger(String string) {

    }

    /**
     * Guard for screens that need a running game: when the controller or its GameController is
     * missing, the reference is dropped, Lobby starts and this activity finishes. finish does not
     * stop the caller, so the caller should return afterwards.
     */
    public void checkNetWorkController() {
        if (networkController == null || (networkController.mGameController == null )) {
            Log.e(TAG, "checkNetWorkController no superada");
            networkController = null;
            Intent intent = new Intent(this, Lobby.class);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mCallListener, PhoneStateListener.LISTEN_NONE);
    }


    @Override
    public void connectionTimedOut() {
        // The callback can arrive off the UI thread, and the branch may show a dialog, so the work
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With an attempt count of 1 it reconnects once more; at 2 or more it reports the
                // failure to the server and tells the user.
                if(networkController.getConnectionAttemps()>1){
                    LogQuizEngine logQuizEngine = new LogQuizEngine("Connecting to server:"+ NetworkController.getServerInfo() +" but failed after 2 attemps");
                    new WebServicesCalls.SaveLogToServer(logQuizEngine).run();
                    // Any exception from building or showing the dialog is swallowed, so the
                    // timeout handler itself never throws.
                    try {
                        showNotServerAvailable();
                    }catch (Exception e) {

                    }
                }else{
                    networkController.reconnect();
                }
            }
        });
    }

    /**
     * Reuses the rematch dialog layout with server-unavailable texts; the cancel button is hidden
     * and accept only dismisses, so the user stays on this screen.
     */
    protected void showNotServerAvailable() {

        final Dialog dialog = new Dialog(this, R.style.BlackDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_multi_rematch_dialog);

        CustomFontTextView resolve_title = (CustomFontTextView) dialog.findViewById(R.id.resolve_title);
        resolve_title.setText(getResources().getString(R.string.server_not_available_title));

        CustomFontTextView resolve_subtitle = (CustomFontTextView) dialog.findViewById(R.id.resolve_subtitle);
        resolve_subtitle.setText(getResources().getString(R.string.server_not_available_sub));

        QuizEngineButton cancelButton = (QuizEngineButton) dialog.findViewById(R.id.resolve_cancel_button);
        cancelButton.setVisibility(View.GONE);

        QuizEngineButton acceptButton = (QuizEngineButton) dialog.findViewById(R.id.resolve_accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                dialog.dismiss();
            }
        });
        acceptButton.setText(getResources().getString(R.string.ok));

        dialog.show();
    }

    @Override
    public void cancelGame(final boolean irALobby) {


        Log.i(TAG, "cancelGame irALobby:" + irALobby);
            // Runs on the UI thread because call and network listeners call this. False
            // disconnects and targets MainActivity; true keeps the connection and targets Lobby.
            // The activity always finishes, and the next screen starts only while
            // mStopIrAlLobbyOverride is false.
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent;
                    if (!irALobby) {
                        networkController.disconnect();
                        intent = new Intent(MultiPlayerActivity.this, MainActivity.class);
                    } else {
                        intent = new Intent(MultiPlayerActivity.this, Lobby.class);
                    }
                    MultiPlayerActivity.this.finish();

                    if (!mStopIrAlLobbyOverride) {
                        MultiPlayerActivity.this.startActivity(intent);
                    }

                }
            });

    }


    /**
     * Unlike cancelGame, this keeps the connection and leaves this activity in the back stack.
     */
    public void goToLobby() {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent;

                intent = new Intent(MultiPlayerActivity.this, Lobby.class);

                MultiPlayerActivity.this.startActivity(intent);

            }
        });

    }

    public void UnknownUser() {
        Log.i(TAG, "UnknownUser");
        // The stored user is cleared at once on the calling thread; only the start of Landing is
        // posted to the UI thread, and this activity is not finished.
        UserManagementHelper.cleanUsuario();
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent;

                intent = new Intent(MultiPlayerActivity.this, Landing.class);

                MultiPlayerActivity.this.startActivity(intent);

            }
        });

    }

    @SuppressLint("NewApi")
    public void RemoveMatch() {
        // The web call gets a weak reference, so it does not keep the activity alive while it
        // runs. This needs networkController with a GameController attached.
        WeakReference<WebServiceInterface> aux = new WeakReference<WebServiceInterface>(this);
        new WebServicesCalls.RemoveMatch(aux, networkController.mGameController.getMatch()).run();
    }

    /**
     * The match events from here down only log in this class; a screen that has to react to them
     * must override them.
     */
    @Override
    public void matchCancelled() {
        Log.i(TAG, "Match cancelled");
    }

    @Override
    public void GetRematchRequest() {
        Log.i(TAG, "GetRematchRequest");
    }

    @Override
    public void GetRematchResponse(boolean accepted) {
        Log.i(TAG, "GetRematchResponse");
    }

    @Override
    public void GetOpponentSurrender() {
        Log.i(TAG, "GetOpponentSurrender");
    }

    @Override
    public void GetThunder() {
        Log.i(TAG, "GetThunder");
    }

    @Override
    public void GetDisorder() {
        Log.i(TAG, "GetDisorder");
    }

    @Override
    public void GetDistort() {
        Log.i(TAG, "GetDistort");
    }

    @Override
    public void GetNextTurn() {
        Log.i(TAG, "GetNextTurn");
    }

    public void ChangeOrAddEmail(final UpdateUserInfolnterface updateUserInfoInterface) {
        mSetEmailDialog = new Dialog(this, R.style.BlackDialog);
        mSetEmailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Facebook-registered users and users with an empty email get the set layout; others get
        // the update layout, which also shows the current email. Both layouts must contain the
        // email, cancel and accept views found below.
        if(UserManagementHelper.getFacebookRegistered() || UserManagementHelper.getEmail().equals("")) {
            mSetEmailDialog.setContentView(R.layout.dialog_set_recovery_email);
        } else {
            mSetEmailDialog.setContentView(R.layout.dialog_update_recovery_email);
            CustomFontTextView current_email = (CustomFontTextView)mSetEmailDialog.findViewById(R.id.current_email);
            current_email.setText(UserManagementHelper.getEmail());
        }

        final CustomFontEditText emailField = (CustomFontEditText) mSetEmailDialog.findViewById(R.id.email);

        QuizEngineButton cancelButton = (QuizEngineButton) mSetEmailDialog.findViewById(R.id.resolve_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // Cancel closes the dialog and also tells the caller's interface, so the caller
                // can close its own UI.
                mSetEmailDialog.dismiss();
                updateUserInfoInterface.dismissDialog();
            }
        });

        QuizEngineButton aceptButton = (QuizEngineButton) mSetEmailDialog.findViewById(R.id.resolve_accept_button);
        aceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                boolean validEmail = android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches();
                if(!validEmail) {
                    Toast.makeText(getApplicationContext(), "Fix the errors before continuing", Toast.LENGTH_SHORT).show();
                    emailField.setError("Not valid Email");
                } else {
                    emailField.setError(null);

                    // The user with the typed email is sent to the server; the stored user is
                    // replaced only by the one returned in a successful response.
                    Usuario temp = UserManagementHelper.getCurrentUser();

                    // The typed email is applied to every account, Facebook-registered ones too,
                    // which get the set layout above.
                    temp.setEmail(emailField.getText().toString());

                    final WebServicesCalls.UpdateUserInfo update = new WebServicesCalls.UpdateUserInfo(MultiPlayerActivity.this, updateUserInfoInterface, temp);
                    update.run();
                    // The HUD appears after the request has started; cancelling it calls
                    // cancel(true) on that request. The email dialog stays open until a success.
                    mHudDialog = ProgressHUD.show(MultiPlayerActivity.this, "Updating Info...", true, true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    update.cancel(true);
                                }
                            });
                }
            }
        });

        mSetEmailDialog.show();
    }

    @Override
    public void updateUserInfoCallback(Respuesta respuesta) {



        // The HUD is closed on every response, success or not.
        if (mHudDialog != null) {
            mHudDialog.cancel();
        }

        if (respuesta != null) {
            if (respuesta.getExito()) {
                GsonBuilder gb = new GsonBuilder();
                // The same Gson setup parses the server's user JSON, with custom adapters for
                // dates and for both int and Integer fields.
                Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer())
                        .registerTypeAdapter(int.class, new IntTypeAdapter())
                        .registerTypeAdapter(Integer.class, new IntTypeAdapter())
                        .create();
                Usuario usuario = gson.fromJson(respuesta.getData(), Usuario.class);
                UserManagementHelper.setUsuario(usuario);
                Toast.makeText(this, "Information updated", Toast.LENGTH_SHORT).show();
                // The email dialog closes only on success. An email already in use shows an alert
                // over the still-open dialog, so the user can try again; a null response or any
                // other error only closes the HUD.
                mSetEmailDialog.dismiss();
            } else if (respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_EMAIL_IN_USE) {
                DialogHelper dialog = new DialogHelper(this, "Oups!", "Email is being used by another user");
                dialog.show();
            }
        }
    }

    /**
     * Clears the stored user and disconnects, then opens Landing. When a Facebook session is
     * logged in, the screen changes only in its onLogout callback, so a failed or erroring logout
     * leaves the user here.
     */
    protected void Logout() {
        // For Facebook-registered users, a logout request goes out first with a listener that
        // ignores every outcome.
        if (UserManagementHelper.getFacebookRegistered()) {
            SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(this);

            mSimpleFacebook.logout(new OnLogoutListener() {

                @Override
                public void onException(Throwable throwable) {

                }

                @Override
                public void onFail(String s) {

                }

                @Override
                public void onThinking() {

                }

                @Override
                public void onLogout() {

                }
            });
        }

        UserManagementHelper.cleanUsuario();
        if (networkController != null) {
            networkController.disconnect();
        }

        if(SimpleFacebook.getInstance(this).isLogin()) {
            SimpleFacebook.getInstance(this).logout(new OnLogoutListener() {
                @Override
                public void onLogout() {
                    Intent intent = new Intent(MultiPlayerActivity.this, Landing.class);
                    MultiPlayerActivity.this.finish();
                    MultiPlayerActivity.this.startActivity(intent);
                }

                public void onException(Throwable throwable) {
                }

                public void onFail(String reason) {
                }

                public void onThinking() {
                }
            });
        } else {
            Intent intent = new Intent(this, Landing.class);
            this.finish();
            startActivity(intent);

        }

    }

}
