/*
 * Runs the end-of-match screen of a multiplayer game. On the first resume it tells the network
 * controller this player has finished. It then waits up to three seconds for the match to be
 * marked ended. After that it saves the match through a web service and shows victory, loss or
 * draw. The save response carries the updated user, whose rating change is shown and stored. A
 * rematch is arranged in steps: a request goes out over the socket and the opponent accepts or
 * declines. On acceptance the RematchStart web service is called, the start-match message is sent,
 * and matchStarted finally opens the lobby. Each wait is guarded by a CountDownTimer that closes
 * its progress HUD on timeout. The four timers are cancelled together on back, on cancelGame and
 * on destroy.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mivano.multiplayer.sockets.GameController;
import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.PowerUpHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.multiplayer.webservices.objects.MatchEndedInfo;
import com.mivano.multiplayer.webservices.objects.ReMatchInfo;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.R;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.mivano.quizengine.widget.QuizEngineMultiplayerCurrentUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class GameSuccessActivity extends MultiPlayerActivity
{
    private static String TAG = "PlayActivity";

    QuizEngineButton mRematchButton;
    CustomFontTextView mVictoryLoseText;
    CustomFontTextView mExtraXp;
    QuizEngineMultiplayerCurrentUser mCurrentUserInfo;

    /**
     * Timer that stops waiting for the match to end. It is replaced on each call of
     * cargarResumenPartida that finds the match still open, and cancelled when the opponent's last
     * answer arrives.
     */
    CountDownTimer waittofinishCountdown;
    /**
     * Set once the summary is loaded. After that, further calls of cargarResumenPartida from
     * onResume, the timer or logoAnswered do nothing, so the match is saved only once.
     */
    boolean mResumenCargado = false;

    /**
     * Seconds the saving HUD may stay up without a save response before it is cancelled.
     */
    private static final int SECONDS_SAVE_MATCH = 4;
    /**
     * Seconds to wait for the match to be marked ended before it is forced to the ForceEnded
     * state.
     */
    private static final int SECS_TO_WAIT_TO_FINISH_MATCH = 3;
    /**
     * Seconds to wait, after accepting an opponent's rematch, for the new match to start.
     */
    private static final int SECONDS_WAIT_START_REMATCH = 6;

    /**
     * Seconds to wait for the opponent's reply to this player's rematch request.
     */
    private static final int SECONDS_WAIT_REMATCH = 6;
    CountDownTimer mCountdownRematch;
    CountDownTimer mCountdownWaitingRematchStart;
    ProgressHUD dialogSaving;

    /**
     * Keeps the finished message to one send per activity instance, however often the screen is
     * resumed.
     */
    boolean mEnviadoFinish = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_gamesucess);

        mRematchButton = (QuizEngineButton)findViewById(R.id.rematch_button);
        mVictoryLoseText = (CustomFontTextView)findViewById(R.id.victory_lose_text);
        mExtraXp = (CustomFontTextView)findViewById(R.id.extra_xp);
        mCurrentUserInfo = (QuizEngineMultiplayerCurrentUser)findViewById(R.id.current_user_info);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(!mEnviadoFinish){
        	networkController.sendPlayerFinished();
        	mEnviadoFinish = true;
        }

        checkNetWorkController();
        cargarResumenPartida();

        // The current user card is refreshed on every resume and stays read-only on this screen.
        mCurrentUserInfo.setUser(true, UserManagementHelper.getCurrentUser(), this,null);
        mCurrentUserInfo.setEditable(false);
    }

    /**
     * If the controller already reports the match ended, this saves it and shows the result at
     * once. Otherwise a HUD is shown and a 3000 ms timer starts; when it expires, the match is
     * marked ForceEnded and this method is called again. Example: the opponent never sends a last
     * answer, so at 3000 ms onFinish runs, the method re-enters, and the match is saved and shown.
     */
    private void cargarResumenPartida()
    {
        //esperamos 3 segundos a que nos diga si finalizo o no la partida. si no decimos que expiro el tiempo y el otro fue descalificado.
        if(!mResumenCargado)
        {
        	 // A HUD and timer left from an earlier call are closed first. The new HUD is closed in
        	 // one of three places: the timer's onFinish, logoAnswered when the opponent's last
        	 // answer arrives, or the ended branch below.
        	 if(mHudDialog!=null && mHudDialog.isShowing()){
        	 	mHudDialog.dismiss();
        	 }
        	 if(waittofinishCountdown!=null){
        	 	waittofinishCountdown.cancel();
        	 }
        	 // The HUD is shown even when the match has already ended; the else branch closes it
        	 // straight away.
        	 mHudDialog = ProgressHUD.show(this, "Waiting for finishing the match", true, false, null);
            if(!networkController.mGameController.estaFinalizada()){
                // Total duration is 3 * 1000 = 3000 ms; onTick does nothing, so only onFinish
                // matters.
                waittofinishCountdown = new CountDownTimer(SECS_TO_WAIT_TO_FINISH_MATCH*1000, SECS_TO_WAIT_TO_FINISH_MATCH)
                        {
                            @Override
                            public void onTick(long l)
                            {
                            	
                            }

							@Override
                            public void onFinish()
                            {
                                //dar oponente por desclafificado
                                if(mHudDialog!=null && mHudDialog.isShowing()){
                                	mHudDialog.dismiss();
                                	// Clearing the field keeps later null checks from touching a
                                	// dialog already dismissed.
                                	mHudDialog = null;
                                }
                                // The match is marked ended before re-entering, so the next call
                                // can take the ended branch instead of starting another wait.
                                networkController.mGameController.setFinalizada(GameController.EndedMessage.ForceEnded);
                                cargarResumenPartida();
                            }
                        }.start();
            }else{
                if(mHudDialog!=null){
                	mHudDialog.dismiss();
                	mHudDialog = null;
                }
                // Set before the save starts, so any later call returns at once rather than saving
                // a second time.
                mResumenCargado = true;
                saveMatchWS();
                loadStatsOfGame();
            }
        }
    }

    /**
     * Maps the controller's winner status to the heading text. Any other status leaves the heading
     * as it was laid out.
     */
    private void loadStatsOfGame()
    {
        if(networkController.mGameController.getWinner() == GameController.MatchStatus.MatchWined)
        {
            mVictoryLoseText.setText("Victory!");
        }
        else if(networkController.mGameController.getWinner() == GameController.MatchStatus.MatchLosed)
        {
            mVictoryLoseText.setText("Losed");
        }
        else if(networkController.mGameController.getWinner() == GameController.MatchStatus.MatchDraw)
        {
            mVictoryLoseText.setText("Draw");
        }
    }

    /**
     * Timeout for the save call; savePlayedMatchTaskCallback cancels it when a response arrives.
     */
    CountDownTimer mCountdownSaveMatch;
    ProgressHUD dialogSendRematch;
    ProgressHUD dialogWaitRematchStart;
    /**
     * Shows a saving HUD and starts a 4000 ms timeout whose only effect is to cancel that HUD. It
     * then runs the save task with match data built from the game controller. The task reaches
     * this activity only through a WeakReference and reports back through
     * savePlayedMatchTaskCallback.
     */
    @SuppressLint("NewApi")
	private void saveMatchWS()
    {
        dialogSaving = ProgressHUD.show(this, "Saving match in historicals", true, false, null);
        // 4 * 1000 ms with one-second ticks; only onFinish does anything.
        mCountdownSaveMatch = new CountDownTimer(SECONDS_SAVE_MATCH*1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished){}

            @Override
            public void onFinish()
            {
                Log.e(TAG, "mCountdownSaveMatch timeout");
                if(dialogSaving!=null && dialogSaving.isShowing()){
                	dialogSaving.cancel();
                }
            }
        }.start();

        MatchEndedInfo matchEndedInfo  = new MatchEndedInfo(networkController.mGameController);
        new WebServicesCalls.SavePlayedMatchTask(new WeakReference<>(this),matchEndedInfo).run();
    }

    /**
     * Receives each opponent answer. When answerIndex is the last logo's index, the opponent has
     * finished; for ten logos that index is 10 - 1 = 9. The match is then marked OponenteEnded,
     * the wait timer is cancelled and the summary is loaded.
     */
    @Override
    public void logoAnswered (int answerIndex, byte correct)
    {
        Log.i(TAG, "logoAnswered("+answerIndex+"):"+correct);
        // The parent still handles every answer, including the last one.
        super.logoAnswered(answerIndex,correct);
        //if last answer set cancel waittfinish counter and load summary
        if(answerIndex == networkController.mGameController.getMatch().getLogos().size()-1)
        {
            networkController.mGameController.setFinalizada(GameController.EndedMessage.OponenteEnded);
            if(waittofinishCountdown!=null){
                waittofinishCountdown.cancel();
            }
            // Dialog and summary work is posted with runOnUiThread, so it runs on the main thread
            // whichever thread delivers the answer.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(mHudDialog!=null){
                    	mHudDialog.dismiss();
                    	mHudDialog = null;
                    }
                    cargarResumenPartida();
                }
            });
        }
    }

    @Override
    public void setNotInMatch()
    {
        super.setNotInMatch();
    }

    /**
     * Stops the save timeout and closes the saving HUD. On success it parses the data into the
     * updated Usuario, using Gson adapters for dates and ints. A null or failed result only closes
     * the HUD and leaves the rating and the user card as they were.
     */
    @Override
    public void savePlayedMatchTaskCallback (Respuesta result)
    {
        Log.i(TAG,"SavePlayedMatchTaskCallCompleted");
        if(mCountdownSaveMatch!=null){
        mCountdownSaveMatch.cancel();
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	Log.i(TAG,"is dialog opened?");
                if(dialogSaving!=null && dialogSaving.isShowing())
                {
                        dialogSaving.dismiss();
                        Log.i(TAG,"YES!"); 
                }
                if(result!=null && result.getExito())
                {
                    GsonBuilder gb = new GsonBuilder();
                    Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer())
                            .registerTypeAdapter(int.class, new IntTypeAdapter())
                            .registerTypeAdapter(Integer.class, new IntTypeAdapter())
                            .create();
                    Usuario user = gson.fromJson(result.getData(),Usuario.class);
                    Log.i(TAG, "savePlayedMatchTaskCallback: user: "+ user.toString());

                    // This runs before setUpdatedData because that call replaces the stored user,
                    // whose max rating is the old value compared here against the new one.
                    if(PowerUpHelper.getPowerUpUnlocked(user.getMaxRating(),UserManagementHelper.getCurrentUser().getMaxRating())!=null)
                    {
                        showPowerUpUnlocked(PowerUpHelper.getPowerUpUnlocked(user.getMaxRating(),UserManagementHelper.getCurrentUser().getMaxRating()));
                    }
                    setUpdatedData(user);
                }
            }
        });
    }

    /**
     * Shows the rating change: the new rating minus the rating held by the game controller's
     * current player. A '+' is added only for gains. Example: 1200 to 1215 gives "+15"; 1200 to
     * 1190 gives "-10", with the minus supplied by String.valueOf; no change gives "0".
     */
    private void setUpdatedData(Usuario user)
    {
        int current_rating = networkController.mGameController.getCurrent().getRating();
        int new_rating = user.getRating();
        //show mExtraXp
        Log.i(TAG, "current rating :"+current_rating+",new rating"+new_rating);
        int extraxp = (new_rating-current_rating);

        String extraxpstr=String.valueOf(extraxp) ;
        if(extraxp>0)
        {
            extraxpstr = "+" + extraxpstr;
        }
        mExtraXp.setText(extraxpstr);
        //loadfromWebResponse
        mCurrentUserInfo.updateWithNewStats(user);
        UserManagementHelper.updateUserWithPlayedData(user);
    }



    private void showPowerUpUnlocked(PowerUpHelper.PowerUpType tipo)
    {

    }
    /**
     * Sends a rematch request and waits six seconds for GetRematchResponse. If no reply comes and
     * the HUD is still up, the HUD closes, the rematch button is disabled and the user is told the
     * opponent did not answer.
     */
    public void onClickRematch(View v)
    {
        networkController.sendRematch();
        dialogSendRematch = ProgressHUD.show(this, "Requesting rematch", true, false,null);
        // The interval equals the duration, so onFinish is the only callback that does work.
        mCountdownRematch = new CountDownTimer(SECONDS_WAIT_REMATCH*1000, SECONDS_WAIT_REMATCH*1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                if(dialogSendRematch!=null && dialogSendRematch.isShowing())
                {
                    try{
                    		dialogSendRematch.dismiss();
                            mRematchButton.setEnabled(false);
                            Toast.makeText(getApplicationContext(),"Your opponent didn't answer",Toast.LENGTH_SHORT).show();
                    }catch(Exception e){}
                }
            }
        }.start();
    }

    /**
     * The game controller is cleaned before the lobby opens. finish() then removes this screen, so
     * back does not return to it.
     */
    public void onClickLobby(View v)
    {
        networkController.cleanGameController();
        Intent intent = new Intent(this, Lobby.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike onClickLobby, this also closes the waiting HUD and cancels the four timers before
     * leaving, so their onFinish handlers do not run afterwards.
     */
    @Override
    public void onBackPressed()
    {
    	if(mHudDialog!=null){
    		mHudDialog.dismiss();
    		mHudDialog = null;
    	}
    	networkController.cleanGameController();
        cancelarContadores();
        Intent intent = new Intent(this, Lobby.class);
        startActivity(intent);
        finish();
    }


    /**
     * Shows the opponent's rematch request on the UI thread. Declining replies false and disables
     * the rematch button. Accepting replies true and shows a HUD for up to six seconds. If
     * GetRematchResponse does not cancel that timer first, the HUD closes and the button is
     * disabled.
     */
    @Override
    public void GetRematchRequest()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final Dialog dialog = new Dialog(GameSuccessActivity.this,R.style.BlackDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_multi_rematch_dialog);

                QuizEngineButton cancelButton = (QuizEngineButton)dialog.findViewById(R.id.resolve_cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        networkController.sendRematchResponse(false);
                                                        mRematchButton.setEnabled(false);
                                                        dialog.dismiss();
                                                    }
                                                }
                );

                // Although named deleteButton, this is the accept button, as its
                // resolve_accept_button id shows.
                QuizEngineButton deleteButton = (QuizEngineButton)dialog.findViewById(R.id.resolve_accept_button);
                deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        networkController.sendRematchResponse(true);

                        dialogWaitRematchStart = ProgressHUD.show(GameSuccessActivity.this, "Rematching!", true, false, null);

                        // Total duration is 6 * 1000 = 6000 ms; only onFinish acts.
                        mCountdownWaitingRematchStart = new CountDownTimer(SECONDS_WAIT_START_REMATCH*1000, 6)
                        {
                            @Override
                            public void onTick(long millisUntilFinished)
                            {}

                            @Override
                            public void onFinish()
                            {
                                if(dialogWaitRematchStart!=null && dialogWaitRematchStart.isShowing())
                                {
                                    dialogWaitRematchStart.dismiss();
                                    mRematchButton.setEnabled(false);
                                }
                            }
                        }.start();
                    }

                });
                dialog.show();
            }
        });
    }

    /**
     * Handles the reply to this player's rematch request. Every pending rematch dialog and timer
     * is closed first, so no timeout fires after the answer. When accepted, rematch asks the
     * server to start a new match; otherwise the user is told and the button is disabled.
     */
    @Override
    public void GetRematchResponse(final boolean accepted)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mRequestingRematchDialog!=null)
                {
                	mRequestingRematchDialog.dismiss();
                }
                if(mCountdownWaitingRematchStart!=null)
                {
                    mCountdownWaitingRematchStart.cancel();
                }
                if(dialogSendRematch!=null )
                {
                		dialogSendRematch.dismiss();
                }
                if(mCountdownRematch!=null)
                {
                    mCountdownRematch.cancel();
                }

                if(accepted)
                    rematch();
                else
                {
                    Toast.makeText(getApplicationContext(),"Your opponent didnt accept",Toast.LENGTH_SHORT).show();
                    mRematchButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Builds ReMatchInfo from the finished match's controller and runs the RematchStart task,
     * whose result comes back through rematchStartCallback.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
	private void rematch()
    {
        ReMatchInfo rematchInfo = new ReMatchInfo(networkController.mGameController);
        new WebServicesCalls.RematchStart(new WeakReference<>(this),rematchInfo).run();
    }

    /**
     * A null response disables rematching. A success parses the data into CreatingMatch and passes
     * it on. An opponent-not-found error only shows a toast, and any other error code has no
     * visible effect.
     */
    @Override
    public void rematchStartCallback(Respuesta respuesta)
    {
        if(mHudDialog!=null)
        	mHudDialog.dismiss();
        if(respuesta == null)
            mRematchButton.setEnabled(false);
        else
        if(respuesta.getExito())
        {
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            CreatingMatch creatingMatchResponse = gson.fromJson(respuesta.getData(),CreatingMatch.class);
            parsearRespuestaReMatch(creatingMatchResponse);
        }else if(respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_PROBLEM_FINDING_OPPONENT)
        {
            Toast.makeText(getApplicationContext(),"Your opponent is not available",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the start-match message only when the response is present, active and has an opponent;
     * otherwise nothing happens. fillCurrentUser runs before the response is sent.
     */
    private void parsearRespuestaReMatch(CreatingMatch creatingMatchResponse)
    {
        if(creatingMatchResponse!=null && creatingMatchResponse.isActive() && creatingMatchResponse.hasOpponent())
        {
            //create start match object, send users, startgame with this info.
            creatingMatchResponse.fillCurrentUser();
            Toast.makeText(getApplicationContext(),"Sending rematch!",Toast.LENGTH_SHORT).show();
            ArrayList<String> jugadores = new ArrayList<String>();
            String useridOponente = creatingMatchResponse.getOponent().getUserId();
            String useridMio =  UserManagementHelper.getUserId();

            jugadores.add(useridOponente);
            jugadores.add(useridMio);
            Log.i(TAG,"networkController.sendStartMatch "+useridMio+" vS "+useridOponente);
            networkController.sendStartMatch(creatingMatchResponse);
        }
    }

    /**
     * Runs once the rematch has started. It refreshes the current player and copies the opponent's
     * avatarSaved flag from the old controller into the new match, reading it before
     * super.matchStarted is called. It then opens the lobby with the "rematch" extra set and
     * finishes. Any exception is printed and the screen stays open.
     */
    @Override
    public void matchStarted(CreatingMatch match)
    {
    	Log.i(TAG,"matchStarted");
        try
        {
            match.refreshCurrentPlayer();

            // maintain avatarSaved Information.
            if(networkController.mGameController.getOponente().getHasAvatarSaved())
            {
                match.getOponent().setAvatarSaved(true);
            }
            super.matchStarted(match);
            Intent intent = new Intent(this, Lobby.class);
            intent.putExtra("rematch",true);
            startActivity(intent);
            finish();
        } catch (Exception e)
        {

            e.printStackTrace();
        }
    }



    /**
     * Timers are cancelled before the parent's cancel, so none of them fires after the game is
     * cancelled.
     */
    @Override
    public void cancelGame(boolean irALobby)
    {
        cancelarContadores();
        super.cancelGame(irALobby);
    }

    /**
     * Cancels each of the four timers that was created; a null one was never started. Calling
     * cancel on a timer that has already finished has no effect.
     */
    private void cancelarContadores()
    {
        if(waittofinishCountdown!=null)
            waittofinishCountdown.cancel();
        if(mCountdownSaveMatch!=null)
            mCountdownSaveMatch.cancel();
        if(mCountdownRematch!=null)
            mCountdownRematch.cancel();
        if(mCountdownWaitingRematchStart!=null)
            mCountdownWaitingRematchStart.cancel();
    }

    /**
     * Each timer is an inner class that touches this activity's views, so all of them are stopped
     * before destruction.
     */
    @Override
    public void onDestroy(){

    	cancelarContadores();
        super.onDestroy();
    }
}
