/*
 * Turns quiz events into Amazon GameCircle achievement updates and into leaderboard and
 * achievement overlays. doGameCircleAction is the entry point: with no games client on the
 * activity it saves the request as a GameCircleHelper and starts client initialization, otherwise
 * it switches on the action code. checkAchievementCompletedAfterConnection replays a saved helper
 * through the same dispatch. Achievement checks compare profile counters or the score against
 * fixed thresholds chosen by the app package held in PAQUETE_ACTUAL. performAchievement sends full
 * progress and can lock the activity until the result callback runs.
 */
package com.mivano.gamecirclehelpers;

import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.dd.plist.NSDictionary;

public class GameCircleHelper {

	/**
	 * Action codes passed as tipo_accion to doGameCircleAction and stored in a saved helper.
	 */
	public static final int CORRECT_ANSWER = 0;
	public static final int PERFECT_ANSWER = 1;
	public static final int SHARE_ACTION_FB = 2;
	public static final int SHARE_ACTION_TW = 3;
	public static final int SHARE_POINTS_ACTION_FB = 4;
	public static final int SHARE_POINTS_ACTION_TW = 5;
	public static final int COMPLETE_LEVEL = 6;
	public static final int SHOWLEADERBOARD = 7;
	public static final int SHOWACHIEVEMENT = 8;
	public static final int ANIC_LOGO_CHECK = 9;
	public static final int RUSH_LEVEL = 10;
	public static final int SHARE_LOGO_ACTION_FB =12;
	public static final int SHARE_LOGO_ACTION_TW =13;


	/**
	 * The three fields hold one saved request, so it can be run again with the same profile,
	 * action and extra.
	 */
	public NSDictionary mProfile = null;
	public int tipo_accion = -1;
	public Object mExtra = null;
	
	/**
	 * Static and rewritten on every doGameCircleAction call; the package-specific checks read it
	 * and rely on it being set earlier in the same call.
	 */
	public static String PAQUETE_ACTUAL;
	public static final String LOGOSQUIZ_PACKAGE = "com.mivano.logosquiz";
	public static final String FLAGSQUIZ_PACKAGE = "com.mivano.flagsquiz";
	public static final String SPORTSQUIZ_PACKAGE = "com.mivano.sportsquiz";

	public GameCircleHelper(NSDictionary profile, int tipo_accion,
			Object extra) {
		this.mProfile = profile;
		this.tipo_accion = tipo_accion;
		this.mExtra = extra;
	}

	public static void checkAchievementCompletedAfterConnection(QuizEngineActivity actividad, GameCircleHelper llamada)
	{
		doGameCircleAction(actividad, llamada.mProfile,llamada.tipo_accion,llamada.mExtra);
	}

	public static void doGameCircleAction(QuizEngineActivity actividad, NSDictionary profile, int tipo_accion, 
			Object extra)
	{

		// Set before dispatch so the threshold and gating checks below see the running app's
		// package.
		PAQUETE_ACTUAL =  actividad.getApplicationContext().getPackageName();
		try
		{
			Log.i("doGameCircleAction", "doGameCircleAction (" +tipo_accion+ ")");

			if(actividad.agsClient == null){
				Log.i("doGameCircleAction", "doGameCircleAction :agsClient es nulo");
				// The action is not run now; the activity keeps it while the client initializes,
				// and it can be replayed through checkAchievementCompletedAfterConnection.
				actividad.setGameCircleAction(new GameCircleHelper(profile,tipo_accion,extra));	
				AmazonGamesClient.initialize(actividad, actividad.callback, actividad.myGameFeatures);					
			}else{
				switch(tipo_accion){
				case CORRECT_ANSWER:
					checkNumberOfHitsAchievement(actividad,profile);					
					checkScoreAchievement(actividad,profile);
					break;
				case PERFECT_ANSWER:
					checkNumberOfHitsAchievement(actividad,profile);
					checkNumberOfPerfectAchievement(actividad,profile);
					checkScoreAchievement(actividad,profile);
					break;
				// Plain share codes 2 and 3 do nothing here; logo and points shares have their own
				// codes.
				case SHARE_ACTION_FB:
					break;
				case SHARE_ACTION_TW:	
					break;
				case SHARE_POINTS_ACTION_FB:
					completeSharePointsFb(actividad);
					break;
				case SHARE_POINTS_ACTION_TW:
					completeSharePointsTw(actividad);
					break;					
				case COMPLETE_LEVEL:
					// COMPLETE_LEVEL and RUSH_LEVEL need an Integer extra; any other type or a
					// null makes the cast or unboxing throw, and the catch below only logs it.
					int levelunlock = (Integer)extra;
					completeUnlockLevelAchievement(actividad,levelunlock);
					break; 
				case SHOWLEADERBOARD:
					showLeaderBoard(actividad,profile);
					break;
				case SHOWACHIEVEMENT:
					showAchievements(actividad,profile);
					break; 
				case ANIC_LOGO_CHECK:
					completeAnicLogoAchievement(actividad);
					break; 
				case RUSH_LEVEL:
					int levelrush= (Integer)extra;
					completeRushLevelAchievement(actividad,levelrush);
					break; 
				case SHARE_LOGO_ACTION_FB:
					completeShareLogoFb(actividad);
					break;
				case SHARE_LOGO_ACTION_TW:
					completeShareLogoTw(actividad);
					break;
				default: 
					break;
				}
			}
		}catch(Exception e){
			// Only exceptions thrown during dispatch land here; failures reported to the
			// asynchronous callbacks are handled there.
			Log.e("GameCircleHelper","Excepccion:"+e.getMessage()+e.getStackTrace().toString());
		}

	}

	/**
	 * The four share completions each send a fixed achievement id with the dialog lock on.
	 */
	private static void completeSharePointsFb(QuizEngineActivity actividad){
		performAchievement(actividad,"com_mivano_shareFacebook", true);
	}
	private static void completeSharePointsTw(QuizEngineActivity actividad){
		performAchievement(actividad,"com_mivano_shareTwitter", true);
	}
	private static void completeShareLogoFb(QuizEngineActivity actividad){
		performAchievement(actividad,"com_mivano_askFacebook", true);
	}
	private static void completeShareLogoTw(QuizEngineActivity actividad){
		performAchievement(actividad,"com_mivano_askTwitter", true);
	}	

	/**
	 * need_dialog only decides whether the lock is set; the callback clears it on every result,
	 * errors included. Progress 100 marks the achievement fully complete.
	 */
	private static void performAchievement(final QuizEngineActivity actividad, String AchievementId,boolean need_dialog){
		Log.i("Mandando logro", "Mandando logro:"+AchievementId);
		if(need_dialog){
			actividad.setLockBySendingAchievement(true);	
		}
		// agsClient is non-null here because doGameCircleAction dispatches only after its null
		// check.
		AchievementsClient acClient = actividad.agsClient.getAchievementsClient(); 

		AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(
				AchievementId, 100); 

		handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() { 

			@Override 
			public void onComplete(UpdateProgressResponse result) { 
				// Process the result

				if (result.isError()) {
					Log.e("onComplete",  "FAIL"+ result);
				}
				actividad.setLockBySendingAchievement(false);
			} 
		});
	}

	/**
	 * Matches exact counts only, so an achievement is sent on the answer that reaches the
	 * threshold: 10 hits sends the 10-hit id, 11 hits sends nothing. The 150 case sends nothing
	 * for the logos package.
	 */
	private static void checkNumberOfHitsAchievement(QuizEngineActivity actividad, NSDictionary profile){
		int numeroAciertos = ProgressHelper.getProfileTotalHits(profile);
		Log.i("checkCorrectAnswerAchievement", "checkCorrectAnswerAchievement,aciertos:"+numeroAciertos);
		String AchievementId="";
		switch(numeroAciertos){
		case 1: 
			AchievementId="com_mivano_oneHit";
			break;
		case 10:
			AchievementId="com_mivano_10Hits";
			break;
		case 50:
			AchievementId="com_mivano_50Hits";
			break;
		case 100:
			AchievementId="com_mivano_100Hits";
			break;				
		case 150:
			if(!PAQUETE_ACTUAL.equals(LOGOSQUIZ_PACKAGE)){
				AchievementId="com_mivano_150Hits";
			}
			break;		
		case 200:
			AchievementId="com_mivano_200Hits";
			break;
		case 400:
			AchievementId="com_mivano_400Hits";
			break;
		case 600:
			AchievementId="com_mivano_600Hits";
			break;	
		case 800:
			AchievementId="com_mivano_800Hits";
			break;
		}
		Log.i("checkNumberOfHitsAchievement","checkNumberOfHitsAchievement"+ AchievementId);
		if (AchievementId.equals("")){
			// Fallback when no threshold matched: if hits equal the total question count from the
			// provider, the completion id is sent. A count that is both a threshold and the total
			// gets only the threshold id.
			if(numeroAciertos == LevelsProviderHelper.getGameQuestionNumber(actividad.getContentResolver())){
				AchievementId="com_mivano_572Hits";
			}
		}
		if(!AchievementId.equals("")){
			performAchievement(actividad, AchievementId,true);
		}
	}

	private static void checkNumberOfPerfectAchievement(QuizEngineActivity actividad, NSDictionary profile){
		// index 9 of the profile stats holds the number of perfect answers
		int perfects = Integer.valueOf(ProgressHelper.getActiveProfileStats(profile,actividad)[9]);		
		String AchievementId="";
		// Each package has its own exact-match thresholds; a package that is neither of these
		// three gets no perfect-answer achievement.
		if(PAQUETE_ACTUAL.equals(LOGOSQUIZ_PACKAGE)){
			switch(perfects){
			case 1: 
				AchievementId="com_mivano_1perfect";
				break;
			case 10:
				AchievementId="com_mivano_10perfect";
				break;
			case 30:
				AchievementId="com_mivano_30perfect";
				break;
			case 60:
				AchievementId="com_mivano_60perfect";
				break;				
			case 90:
				AchievementId="com_mivano_90perfect";
				break;		
			}	
		}else if(PAQUETE_ACTUAL.equals(FLAGSQUIZ_PACKAGE)||PAQUETE_ACTUAL.equals(SPORTSQUIZ_PACKAGE)){

			switch(perfects){
			case 1: 
				AchievementId="com_mivano_1perfect";
				break;
			case 25:
				AchievementId="com_mivano_25perfect";
				break;
			case 100:
				AchievementId="com_mivano_100perfect";
				break;
			case 200:
				AchievementId="com_mivano_200perfect";
				break;							
			}
		}
		Log.i("checkNumberOfPerfectAchievement","checkNumberOfPerfectAchievement"+ AchievementId);
		if (!AchievementId.equals("")){
			performAchievement(actividad, AchievementId,true);
		}		

	}

	private static void checkScoreAchievement(QuizEngineActivity actividad, NSDictionary profile){

		// The logos package and any unlisted package go on to the score check; flags and sports
		// return at once.
		if(PAQUETE_ACTUAL.equals(LOGOSQUIZ_PACKAGE)){
			// no doing nothing
		}else if(PAQUETE_ACTUAL.equals(FLAGSQUIZ_PACKAGE)||PAQUETE_ACTUAL.equals(SPORTSQUIZ_PACKAGE)){
			// no doing	
			return;
		}
		int score = ProgressHelper.getProfileScore(profile);	
		String AchievementId="";

		// Bands are checked in rising order and pick the highest threshold reached: 25000 falls in
		// 20000 to 30000 and sends the 20000-point id. Scores under 1000 send nothing.
		if(score >= 1000 && score < 10000){			
			AchievementId="com_mivano_1000Points";
		}else if(score >= 10000 && score <20000){			
			AchievementId="com_mivano_10000Points";
		}else if(score >= 20000 && score <30000){			
			AchievementId="com_mivano_20000Points";
		}else if(score >= 30000 && score < 50000){			
			AchievementId="com_mivano_30000Points";
		}else if(score >= 50000 && score < 70000){			
			AchievementId="com_mivano_50000Points";
		}else if(score >= 70000 && score < 90000){			
			AchievementId="com_mivano_70000Points";
		}else if(score >= 90000){			
			AchievementId="com_mivano_90000Points";
		}
		Log.i("checkScoreAchievement","checkScoreAchievement"+ AchievementId);
		if (!AchievementId.equals("")){
			// Any score in a band sends on every correct answer, so the dialog lock is not set
			// here; the callback still clears it.
			performAchievement(actividad, AchievementId,false);
		}		

	}
	/**
	 * Same package gating as the score check: only flags and sports skip it.
	 */
	private static void completeAnicLogoAchievement(QuizEngineActivity actividad){
		if(PAQUETE_ACTUAL.equals(LOGOSQUIZ_PACKAGE)){
			// no doing nothing
		}else if(PAQUETE_ACTUAL.equals(FLAGSQUIZ_PACKAGE)||PAQUETE_ACTUAL.equals(SPORTSQUIZ_PACKAGE)){
			// no doing	
			return;
		}
		String AchievementId="com_mivano_hitAnic";
		Log.i("completeAnicLogoAchievement","completeAnicLogoAchievement "+ AchievementId);
		performAchievement(actividad, AchievementId ,true);
	}	
	private static void completeRushLevelAchievement(QuizEngineActivity actividad,int level){
		if(PAQUETE_ACTUAL.equals(LOGOSQUIZ_PACKAGE)){
			// no doing	
		}else if(PAQUETE_ACTUAL.equals(FLAGSQUIZ_PACKAGE)||PAQUETE_ACTUAL.equals(SPORTSQUIZ_PACKAGE)){
			// no doing	
			return;
		}
		// The level number is appended to the id, so level 3 gives com_mivano_RushLevel3.
		String AchievementId="com_mivano_RushLevel"+level;
		Log.i("completeRushLevelAchievement","completeRushLevelAchievement com_mivano_RushLevel");
		performAchievement(actividad, AchievementId ,true);		
	}	
	private static void completeUnlockLevelAchievement(QuizEngineActivity actividad,int level){
		// No package gating here; level 5 gives com_mivano_unlock5.
		String AchievementId="com_mivano_unlock"+level;
		Log.i("completeUnlockLevelAchievement","completeUnlockLevelAchievement com_mivano_unlock");
		performAchievement(actividad, AchievementId ,true);
	}
	private static void showLeaderBoard(final QuizEngineActivity actividad, NSDictionary profile){
		// The submitted score comes from the active profile looked up through the activity.
		NSDictionary activeProfile = ProgressHelper.getActiveProfileDict(actividad);
		String score = String.valueOf(ProgressHelper.getProfileScore(activeProfile));

		LeaderboardsClient lbClient = actividad.agsClient.getLeaderboardsClient(); 
		// The overlay opens before the score is submitted, and the submission result is only
		// logged on error.
		lbClient.showLeaderboardOverlay(actividad.getString(R.string.GAMECIRCLE_LEADERBOARD_ID));
		long puntos = Long.parseLong(score); 
		AGResponseHandle<SubmitScoreResponse> handle1 =
			lbClient.submitScore(actividad.getString(R.string.GAMECIRCLE_LEADERBOARD_ID), puntos);

		handle1.setCallback(new AGResponseCallback<SubmitScoreResponse>() { 
			@Override public void onComplete(SubmitScoreResponse result) { 
				// Process the result
				if (result.isError()) {
					Log.e("onComplete",  "onComplete"+ result);
				} 
			} 
		});
	}
	private static void showAchievements(final QuizEngineActivity actividad, NSDictionary profile){
		AchievementsClient acClient = actividad.agsClient.getAchievementsClient();
		// Opens the achievements overlay of the connected games client.
		acClient.showAchievementsOverlay();
	}

}
