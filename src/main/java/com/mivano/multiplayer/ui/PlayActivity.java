/*
 * Runs one multiplayer logo-guessing match on the device. onResume reads the logo IDs and the
 * seconds per turn from networkController's game controller, sets up the answer panels and
 * avatars, and calls cargarPreguntas(false) to show the current logo. For each turn, the logo
 * image and the correct answer come from the question content provider. A CountDownTimer drives
 * the on-screen timer and records a failed answer for any player still unanswered when it reaches
 * zero. The player's own answers arrive in answerLogo and are sent to the server, the opponent's
 * arrive in logoAnswered, and the server's next-turn callback moves mLogoNumber forward. Power-ups
 * are sent through networkController; incoming ones change the keyboard or blur the logo unless
 * the shield flag absorbs them.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivano.logohelper.LogoHelper;
import com.mivano.multiplayer.sockets.GameController.EndedMessage;
import com.mivano.multiplayer.sockets.NetworkController.NetworkState;
import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.Blur;
import com.mivano.multiplayer.usermanagement.MaskImageViewHelper;
import com.mivano.quizengine.R;
import com.mivano.quizengine.provider.HintProviderHelper;
import com.mivano.quizengine.provider.ProviderContract;
import com.mivano.quizengine.utils.DialogHelper;
import com.mivano.quizengine.utils.QuestionHelper;
import com.mivano.quizengine.widget.AspectRatioImageView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.mivano.quizengine.widget.QuizEngineHintsToggleButton;
import com.mivano.quizengine.widget.QuizEngineKeyBoardInterface;
import com.mivano.quizengine.widget.QuizEngineKeyboard.PanelType;
import com.mivano.quizengine.widget.QuizEngineKeyboardMultiPlayer;
import com.mivano.quizengine.widget.QuizEngineMultiplayerCorrectErrorPanel;
import com.mivano.quizengine.widget.QuizEngineMultiplayerPowerUpInterface;
import com.mivano.quizengine.widget.QuizEngineMultiplayerTimer;
import com.mivano.quizengine.widget.QuizEngineMultipleChoicePanel;
import com.mivano.quizengine.widget.QuizEngineQuestioPanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The opponent's answers are read from a HashMap<Integer, Boolean> in pintarRespuestasOponente, so
 * the lint suggestion to use SparseArray is silenced.
 */
@SuppressLint("UseSparseArrays")
public class PlayActivity extends MultiPlayerActivity implements QuizEngineKeyBoardInterface, QuizEngineMultiplayerPowerUpInterface {

	private static String TAG = "PlayActivity";

	/**
	 * Index into mLogos of the logo on screen, and also the key under which answers are sent and
	 * stored. Only cargarPreguntas(true) increments it.
	 */
	int mLogoNumber = 0; // Indices	

	/**
	 * Wrong tries in answerLogo case 2 before the logo is recorded as failed. The check is an
	 * equality, so tries after the third only vibrate.
	 */
	private static final int LIMIT_OF_ATTEMPS = 3;
	/**
	 * Static, so every instance shares it. It holds -1 until onResume copies the server's value
	 * for the match.
	 */
	private static int SEGUNDOS_TURNO = -1;

	// UI	
	TextView debugger;
	AspectRatioImageView logo;
	WeakReference<Bitmap> logoBitmap;
	/**
	 * Timer for the current turn. cargarLogo replaces it each turn and cancelarContadores stops
	 * it.
	 */
	CountDownTimer mCountdown;

	QuizEngineKeyboardMultiPlayer mKeyboard;	
	ImageView mKeyboardClean;	

	/**
	 * One panel per player, with a cell for each logo index, marked correct or wrong as answers
	 * are recorded.
	 */
	QuizEngineMultiplayerCorrectErrorPanel mCorrectErrorPanelCurrent;
	QuizEngineMultiplayerCorrectErrorPanel mCorrectErrorPanelOpponent;

	ImageView mCurrentUserAvatar;
	ImageView mOpponentUserAvatar;

	//Power ups
	ImageView mPowerUpShieldIndicator;



	//Animaciones
	Animation mAnimationLogoToCenter;
	/**
	 * The slide-out animation's end loads the next image and starts the slide-in, and the
	 * slide-in's end calls cargarLogo. So a turn's timer only starts once the new logo is in
	 * place.
	 */
	Animation mAnimationLogoToLeft;

	QuizEngineMultiplayerTimer mTimer;
	QuizEngineQuestioPanel mQuestionPanel;

	// Datos de la activity
	ArrayList<String> mLogos; 

	QuizEngineHintsToggleButton logo_play_hints_button; // Boton de pistas

	/**
	 * Binds the views only; everything that needs match data from networkController waits for
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_play);

		mLogoNumber = 0;

		logo = (AspectRatioImageView) findViewById(R.id.logo_play_logo);

		mKeyboard = (QuizEngineKeyboardMultiPlayer)findViewById(R.id.logo_play_keyboard);
		mKeyboard.initKeyBoardMultiplayer(this);
		mKeyboard.setListener(this);

		mQuestionPanel = (QuizEngineQuestioPanel)findViewById(R.id.keyboard_questionpanel);
		
		// Power ups				
		mPowerUpShieldIndicator = (ImageView)findViewById(R.id.power_up_shield_indicator);
		
		// Imgs pintadas error o acierto
		mCorrectErrorPanelCurrent = (QuizEngineMultiplayerCorrectErrorPanel)findViewById(R.id.correct_error_panel_current);		
		mCorrectErrorPanelOpponent = (QuizEngineMultiplayerCorrectErrorPanel)findViewById(R.id.correct_error_panel_opponent);

		// Avatars
		mCurrentUserAvatar =(ImageView)findViewById(R.id.current_user_avatar);
		mOpponentUserAvatar= (ImageView)findViewById(R.id.opponent_user_avatar);

		mTimer = (QuizEngineMultiplayerTimer) findViewById(R.id.multiplayer_timer);

	}

	/**
	 * Runs on every resume. cargarPreguntas(false) reloads the logo at the current index without
	 * advancing. Any exception during setup, such as missing match data, is caught and ends with
	 * cancelGame(true).
	 */
	@Override
	protected void onResume() {
				 
		super.onResume();

		preventEditTextFromShowingSoftKeyboard();

		checkNetWorkController();

		try{	

		// Hands the panel the power-ups available in this match and this activity as the listener
		// for them.
		mQuestionPanel.setStyle(QuizEngineQuestioPanel.QuestionPanelType.MULTIPLAYER, networkController.getPowerUps(),this);
		mLogos = networkController.mGameController.getMatch().getLogos(); // Cargamos los datos enviados al inicio del match por el servidor		

		SEGUNDOS_TURNO = networkController.mGameController.getMatch().getSecondsTurn(); // El tiempo por turno también lo recibimos del servidor.

		// Inicializo el panel de logos acertados/erroneos
		mCorrectErrorPanelCurrent.initCorrectErrorPanel(mLogos.size());
		mCorrectErrorPanelOpponent.initCorrectErrorPanel(mLogos.size());

		// Avatars
		MaskImageViewHelper.setAvatar(true
				,networkController.mGameController.getCurrent()
				,mCurrentUserAvatar);

		MaskImageViewHelper.setAvatar(false
				,networkController.mGameController.getOponente()
				,mOpponentUserAvatar);

		mAnimationLogoToCenter = AnimationUtils.loadAnimation(this, R.anim.multiplayer_logo_right_to_center);
		mAnimationLogoToLeft = AnimationUtils.loadAnimation(this, R.anim.multiplayer_logo_center_to_left);

		mAnimationLogoToLeft.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {		       
				// Hides the keyboard while the old logo leaves, so no input lands between turns.
				mKeyboard.hideAll();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Loads the new image before the slide-in starts, so the incoming animation
				// already shows the next logo.
				cargarImagenLogo();
				logo.startAnimation(mAnimationLogoToCenter);	
			}
		});

		mAnimationLogoToCenter.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {		       
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				cargarLogo();				
			}
		});

		cargarPreguntas(false);

		}catch (Exception e){

			e.printStackTrace();

			cancelGame(true);

		}
	}
	
	

	/**
	 * Combines SOFT_INPUT_STATE_ALWAYS_HIDDEN with an explicit hide on the custom keyboard's input
	 * window token, so the system keyboard stays down and only the in-game keyboard takes input.
	 */
	public void preventEditTextFromShowingSoftKeyboard() {	      
	      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	     
	      InputMethodManager  inputmethodmgr = (InputMethodManager)
	    		  getSystemService(Context.INPUT_METHOD_SERVICE);
	      inputmethodmgr.hideSoftInputFromWindow(mKeyboard.getInput().getWindowToken(), 0);
	}

	/*Util*/
	private void cancelarContadores(){
		// Null check needed because the timer only exists after the first cargarLogo.
		if(mCountdown!=null)
			mCountdown.cancel();		
	}
		
	/**
	 * Set by the thunder, disorder and bomb effects and cleared the next time cargarPreguntas
	 * runs, so the keyboard is reset once at the start of the following turn.
	 */
	boolean mNeedToResetKeyboard = false;	

	
	// ########### Gestión de las preguntas ###########
	public void cargarPreguntas(boolean forzarAvance){

		// A true argument advances to the next logo (from GetNextTurn) and false reloads the
		// current one (from onResume). Attempts, shield and timer are reset before the UI work is
		// posted to the UI thread.
		Log.i(TAG, "cargarPreguntas("+forzarAvance+")");
		if(forzarAvance)
			mLogoNumber++;

		mCurrentAttemps = 0;
		desactivateShield();
		cancelarContadores();

		this.runOnUiThread(new Runnable() {			
			public void run() {							
				

				if(mNeedToResetKeyboard){	
					Log.i(TAG, "resetKeyboard");
					mNeedToResetKeyboard = false;
					mKeyboard.resetKeyboard();					
				}		
								
				mKeyboard.clean();

				mKeyboard.showPanel(PanelType.Keyboard_panel);

				// End-of-match check. For example, with 10 logos, the next-turn message after the
				// tenth turn takes mLogoNumber from 9 to 10, and 10 >= 10 opens
				// GameSuccessActivity.
				if(mLogoNumber >= mLogos.size()){		
					mGameOver = true;
					mCountdown.cancel();
					// Marks this player as finished before the success screen starts.
					networkController.mGameController.setFinalizada(EndedMessage.CurrentEnded); // Siempre se produce en este punto
					
					Intent intent = new Intent(PlayActivity.this,GameSuccessActivity.class);
					startActivity(intent);
					finish();
				}else{
					// The first logo has no outgoing logo to slide away, so it loads directly.
					// Later turns cancel and reset the animation so it restarts cleanly even if a
					// previous run is still going.
					if(mLogoNumber==0){
						cargarImagenLogo();
						cargarLogo();
					}
					else{
						mAnimationLogoToLeft.cancel();
						mAnimationLogoToLeft.reset();
						logo.startAnimation(mAnimationLogoToLeft);					
					}
				}
			}
		});		
	}



	/**
	 * Set by cargarImagenLogo and read by cargarLogo, the multiple-choice hint, the bomb and the
	 * answer check. It may hold several comma-separated forms.
	 */
	String mCorrectAnswer;

	/**
	 * Looks up the provider row whose ZQ_ID matches the current logo ID. That same column's value,
	 * with spaces turned into underscores, is resolved as a drawable resource name in this
	 * package; for example, "red apple" would look up red_apple.
	 */
	private void cargarImagenLogo(){

		String currentZQ_ID =  mLogos.get(mLogoNumber); // Obtenemos el siguiente ID de logo a mostrar

		// Query al provider de preguntas
		Cursor cursor = getContentResolver().query(ProviderContract.Question.getQuestionUri(), null, "ZQ_ID = ?", new String[] {String.valueOf(currentZQ_ID)},null);          		
		// The row must exist. On an empty cursor, getString throws; on the onResume path that is
		// caught and cancels the game.
		cursor.moveToFirst();
		String logourl = cursor.getString(cursor.getColumnIndexOrThrow("ZQ_ID")); // Obtiene el nombre del logo que debe verse ahora mismo

		//-> Imagen de cabecera (referencia a recurso)
		int imageId = this.getApplicationContext().getResources().getIdentifier(logourl.replace(" ", "_"), "drawable", this.getPackageName()); 

		logoBitmap =new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(), imageId));
		Bitmap bm = BitmapFactory.decodeResource(getResources(), imageId);
		logo.setImageBitmap(bm); 					

		//Obtenemos la respuesta correcta		
		mCorrectAnswer = cursor.getString(cursor.getColumnIndexOrThrow("ZCORRECT_ANSWER"));

		// Closed only after both columns have been read from the single row.
		cursor.close();

	}

	/**
	 * Starts the turn itself: shows the keyboard with the current answer, builds the
	 * multiple-choice options and starts the timer.
	 */
	private void cargarLogo(){		
		
		
		mKeyboard.showKeyboard();
		
		mKeyboard.setCorrectAnswer(mCorrectAnswer);

		initMultipleChoicePanel();

		//CountDown
		temporizadorCounter = SEGUNDOS_TURNO;
		Log.i("SEGUNDOS_TURNO", "SEGUNDOS_TURNO "+SEGUNDOS_TURNO);
		// With SEGUNDOS_TURNO = 20, the timer runs 21000 ms and each tick lowers the counter from
		// 20. The zero case therefore fires on the twentieth tick, before the timer's own end.
		mCountdown = new CountDownTimer((SEGUNDOS_TURNO+1)*1000, 1000) { // Añadimos 1 segundo más de gracia

			@Override
			public void onTick(long millisUntilFinished) {			    	
				temporizadorCounter--;	
				mTimer.setSeconds(temporizadorCounter);
				// On zero, any player without an answer for this logo gets a failure. The equality
				// test means this happens at most once per turn.
				if(temporizadorCounter==0){					

					// Only the local player's failure is sent to the server; it is also stored and
					// drawn.
					if(!networkController.mGameController.getCurrent().hasAnswered(mLogoNumber)){
						networkController.mGameController.getCurrent().logoRespondido(mLogoNumber, false);
						networkController.sendAnswerLogo(mLogoNumber, false);
						pintarRespuestasCurrent(mLogoNumber, false);
					}

					// Tengo dudas acerca de esta implementación, seguramente no funcione en caso de combos sin respuesta
					if(!networkController.mGameController.getOponente().hasAnswered(mLogoNumber)){
						networkController.mGameController.getOponente().logoRespondido(mLogoNumber, false);		
						pintarRespuestasOponente();
					}
				}				

			}			
			public void onFinish() {}
		};

		mCountdown.start();		

	}

	int temporizadorCounter = 0;



	// La pista se carga en esta activity.
	public void initMultipleChoicePanel(){
		// Uses the provider's hint when esPistaMCH accepts it. Otherwise it builds a hint in the
		// same marker format.
		String hint = HintProviderHelper.getQuestionHintMCH(getContentResolver(), mLogos.get(mLogoNumber)); // Necesito el ID del logo para pedir su HINT al provider.
		if(QuizEngineMultipleChoicePanel.esPistaMCH(hint)){
			mKeyboard.getMChoicePanel().setAnswers(hint);
		}else{
			ArrayList<String> logosAlterantivos = LogoHelper.get2RandomLogos(getContentResolver()); // Cargamos los 2 logos alternativos por defecto
			// Two random logos plus the first comma-separated form of the answer. For example,
			// alternatives A and B with answer "c,cc" give "__MCH__A,B,c__MCH__".
			hint = "__MCH__"+logosAlterantivos.get(0)+","+logosAlterantivos.get(1)+","+mCorrectAnswer.split(",")[0]+"__MCH__";
			mKeyboard.getMChoicePanel().setAnswers(hint);			
		}

	}



	// ############# Recepción de las respuestas
	@Override
	public void logoAnswered(int answerIndex, byte correct) {

		// Called for answers the opponent sends over the network. A byte of 1 means correct, and
		// any other value is stored as wrong.
		Log.i(TAG, "Received logoAnswered("+answerIndex+"):"+correct);

		//Se llama al controlador para que aplique el cambio.		
		networkController.mGameController.getOponente().logoRespondido(answerIndex,correct==1); 

		pintarRespuestasOponente();

		//Esto es para validar el fin de partida
		if(answerIndex==networkController.mGameController.getMatch().getLogos().size()-1){
			Log.i(TAG, "Oponente ended");
			networkController.mGameController.setFinalizada(EndedMessage.OponenteEnded);				
		}

	}



	
	
	// A CELDA CORRECT -->0
	// ALTERNATIVAS     -->1
	// C. INCORRECTA    -->2
	int mCurrentAttemps=0; // Llevaremos el numero de intentos fallidos en el current
	/**
	 * Handles the local player's result for the current logo, using the codes listed above.
	 */
	public void answerLogo(int correcta) {

		Log.i(TAG, "answerLogo("+mLogoNumber+"):"+correcta+" -->"+mCurrentAttemps);

		switch(correcta){
		case(0):
			// A correct answer that arrives after the logo was already settled, by timeout or
			// used-up attempts, is neither sent nor drawn.
			if(networkController.mGameController.getCurrent().hasAnswered(mLogoNumber))
				break;
			networkController.sendAnswerLogo(mLogoNumber, true);
			networkController.mGameController.getCurrent().logoRespondido(mLogoNumber, true);			
			runOnUiThread(new Runnable() { //Dejare que cada uno vaya pintandose de forma independiente					
				public void run() {

					mKeyboard.showPanel(PanelType.Correct_panel);								
					pintarRespuestasCurrent(mLogoNumber,true);

					// Para evitar un pequeño stuttering	en caso de que vayamos muy rapidos al escribir				
					mKeyboard.hideAll();
					
				}
			});

			break;

		// Alternative answers change nothing.
		case(1):
			runOnUiThread(new Runnable() {
				@Override
				public void run() {															
				}
			});
			break;

		case(2):
			// Every wrong try vibrates for 100 ms, including tries after the limit.
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(100);

			// Reset to 0 by cargarPreguntas, so the limit counts per logo.
			mCurrentAttemps++;

			// Si respondio 3 veces y no lo habiamos respondido
			if(mCurrentAttemps == LIMIT_OF_ATTEMPS){		

				// Only the first failure for this logo is sent, stored and shown.
				if(!networkController.mGameController.getCurrent().getRespuestas().containsKey(mLogoNumber)){
					networkController.sendAnswerLogo(mLogoNumber, false);
					networkController.mGameController.getCurrent().logoRespondido(mLogoNumber, false);		
				
					runOnUiThread(new Runnable() {					
						public void run() {						
							mKeyboard.hideAll();	
							mKeyboard.showPanel(PanelType.Incorrect_panel);							

							pintarRespuestasCurrent(mLogoNumber,false);
						}
					});

				}		

			}
			break;
		}	

	}


	// ############## Pintar respuestas ###########	
	public void pintarRespuestasOponente(){	


		// Redraws every index the opponent has answered, in any order, and leaves unanswered cells
		// blank. This lets callers repaint after each update without tracking which index changed.
		final HashMap<Integer, Boolean> respuestasOponente = networkController.mGameController.getOponente().getRespuestas();
		
		runOnUiThread(new Runnable() { 					
			@Override
			public void run() {

				for(int i=0;i<mLogos.size();i++){

					if(respuestasOponente.containsKey(i)){		
						boolean acertada = respuestasOponente.get(i);						
						mCorrectErrorPanelOpponent.drawUserAnswers(i, acertada);
					}
				}
			}
		});

	}

	/**
	 * Draws one cell on the UI thread; the parameters are final so the Runnable can capture them.
	 */
	public void pintarRespuestasCurrent(final int logoNumber, final boolean correct){
		runOnUiThread(new Runnable() { //Dejare que cada uno vaya pintandose de forma independiente					
			public void run() {						
				mCorrectErrorPanelCurrent.drawUserAnswers(logoNumber, correct);
			}
		});
	}


	// ####################  Control ingame #############################		
	@Override
	public void matchCancelled() {

		// Stops the timer and records MatchCancelled, so setNotInMatch and onPause do not cancel
		// the game again while this screen leaves. The dialog cannot be dismissed, and its button
		// is the only way back to Lobby. Errors while showing it are ignored.
		super.matchCancelled();

		cancelarContadores();
		Log.i(TAG, "PlayActivity matchCancelled");
		networkController.setState(NetworkState.NetworkStateMatchCancelled);
		RemoveMatch();		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {				

				try{
					new DialogHelper(PlayActivity.this,"Match cancelled","The opponent has abandoned the game!")
					.setCancelable(false)
					.SetOnClickListener(new OnClickListener(){												
						public void onClick(View v) {	
							Intent intent = new Intent(PlayActivity.this,Lobby.class);
							startActivity(intent);
							finish();						
						}										
					})
					.show();

				}catch(Exception e){}

			}
		});
	}

	@Override
	public void GetOpponentSurrender() {

		Log.i(TAG, "PlayActivity GetOpponentSurrender");

		cancelarContadores();

		networkController.setState(NetworkState.NetworkStateMatchOpponentSurrender);	

		RemoveMatch();	
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				new DialogHelper(PlayActivity.this,"Match cancelled","The opponent has abandoned the game!")
				.setCancelable(false)
				.SetOnClickListener(new OnClickListener(){

					public void onClick(View v) {	
						Intent intent = new Intent(PlayActivity.this,Lobby.class);
						startActivity(intent);
						finish();						
					}

				}
						)
						.show();


			}
		});
	}


	@Override
	public void GetNextTurn() {

		Log.i(TAG, "Received NEXT TURN "+mLogoNumber);
		Log.i(TAG, "*******************************************************************");
		cargarPreguntas(true);
	}


	// ############# Gestión de la pausa ##############################
	@Override
	public void onBackPressed() {
		// Boton hw surrender
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Abandon match")
		.setMessage("Are you sure you want to surrender?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which) {

				networkController.setState(NetworkState.NetworkStateMatchCurrentSurrender);	
				cancelarContadores();
				networkController.sendSurrender();
				PlayActivity.this.finish();
				Intent intent = new Intent(PlayActivity.this,Lobby.class);
				startActivity(intent);
			}
		})
		.setNegativeButton("No", null)
		.show();
	}


	@Override
	public void setNotInMatch() {
		super.setNotInMatch();
		
		// The three ending states already handle leaving the screen, so the game is cancelled only
		// when the match was lost some other way.
		if(networkController.getState()!=NetworkState.NetworkStateMatchCancelled &&
				networkController.getState()!=NetworkState.NetworkStateMatchOpponentSurrender &&
						networkController.getState()!=NetworkState.NetworkStateMatchCurrentSurrender ){
			
			cancelGame(false);
		}			
	}


	@Override
	public void cancelGame(boolean irALobby) {
		
		 // Stops the local timer first, so no tick records answers after the parent has cancelled
		 // the game.
		 cancelarContadores();
		 super.cancelGame(irALobby);
		 
	}
	
	
	
	

	@Override
	public void hideHintsButton() {
		// Logs an error when no button is bound instead of failing.
		if(logo_play_hints_button!=null)
			logo_play_hints_button.setVisibility(View.INVISIBLE);
		else
			Log.e(TAG, "logo_play_hints_button is NULL!!!");
	}

	@Override
	public void checkIfHintToogleButtonIsVisible() {}	

	@Override
	public void onPause() {
		// Leaving the screen mid-match cancels the game, except after cancellation, either
		// surrender, a received match status, or when heFinalizado() returns true.
		super.onPause();

		if(networkController.getState()!=NetworkState.NetworkStateMatchCancelled &&
				networkController.getState()!=NetworkState.NetworkStateMatchOpponentSurrender 
						&& networkController.getState()!=NetworkState.NetworkStateMatchCurrentSurrender 
								&& networkController.getState()!=NetworkState.NetworkStateReceivedMatchStatus){
			
			if(!networkController.mGameController.heFinalizado())
				cancelGame(false);
		}

	}

	
	// ##### ##### ###### ###### Power Ups ###### ###### ###### ###### ###### ###### ###### ###### 
	public void onGetHint(View v) {}
	public void onClosePlayCorrect(View v) {}
	public void onResolveClick(View v) {}
	public void onAsk(View v) {}
	public void onBomb(View v) {}


	@Override
	public void GetThunder() {

		// An active shield is used up instead of the effect. Otherwise the keyboard gets thunder
		// and is reset at the next turn.
		Log.i(TAG, "Thunder received");

		runOnUiThread(new Runnable(){			
			@Override
			public void run() { // Aplicamos el efecto al current
				if(mShieldEnabled)
					desactivateShield();
				else{
					mKeyboard.setThunder();								
					mNeedToResetKeyboard = true;						
				}						
			}
		});			
	}

	@Override
	public void GetDisorder() {		
		// Same shield rule as thunder, applied to the disorder effect.
		Log.i(TAG, "GetDisorder");		
		runOnUiThread(new Runnable(){					
			@Override
			public void run() { // Aplicamos el efecto al current
				if(mShieldEnabled)
					desactivateShield();
				else{
					mKeyboard.setDisorder();				
					mNeedToResetKeyboard = true;
				}													
			}
		});
	}

	@Override
	public void GetDistort() {
		// Blurs the bitmap currently shown with radius 25. The cast holds because the logo is
		// always set through setImageBitmap. The blur lasts until cargarImagenLogo sets the next
		// image, so no reset flag is needed.
		Log.i(TAG, "GetDistort");
		runOnUiThread(new Runnable(){					
			@Override
			public void run() { // Aplicamos el efecto al current

				if(mShieldEnabled)
					desactivateShield();
				else{
					Drawable myDrawable = logo.getDrawable();
					Bitmap bp = ((BitmapDrawable) myDrawable).getBitmap();
					bp = Blur.fastblur(PlayActivity.this, bp, 25);
					logo.setImageBitmap(bp); 	
				}									
			}
		});


	}

	/**
	 * Set by onClikShield and cleared by the first incoming effect or by the next cargarPreguntas,
	 * so a shield covers at most the rest of the current turn.
	 */
	boolean mShieldEnabled = false;
	/**
	 * The flag is cleared at once on the calling thread; only the indicator change is posted to
	 * the UI thread.
	 */
	private void desactivateShield() { // Shield desactivado		
		mShieldEnabled = false;
		this.runOnUiThread(new Runnable(){			
			public void run() {						
				mPowerUpShieldIndicator.setVisibility(View.GONE);				
			}});		
	}


	@Override
	public void onClikBomb() {
		// Gives the keyboard the cleaned correct answer, returns to the keyboard panel and turns
		// the bomb control off. The flag resets the keyboard at the next turn.
		Log.i(TAG, "onClickBomb");
		String cleaned_answer = QuestionHelper.getCorrectAnswerCleaned(getApplicationContext(), mCorrectAnswer);				
		mKeyboard.setBomb(cleaned_answer);		
		mKeyboard.showPanel(PanelType.Keyboard_panel);
		mKeyboard.getQuestionPanel().setBombEnabled(false);				
		mNeedToResetKeyboard = true;
	}

	@Override
	public void onClikMCH() {
		Log.i(TAG, "onClickMultipleChoiceClick");
		
		// Si existe y no está visible, mostramos el panel de opción múltiple.
		if(mKeyboard.getMChoicePanel().isCreated()){
			if(mKeyboard.getMChoicePanel().getVisibility()!=View.VISIBLE){
				mKeyboard.showPanel(PanelType.Multiplechoice_panel);							
				mKeyboard.getQuestionPanel().disableMultipleChoice();
			}
			
		}
	}	

	/**
	 * DefaultLocale is suppressed because toLowerCase is called without a Locale. The chosen
	 * option is lowercased, typed into the input and checked against mCorrectAnswer like typed
	 * text.
	 */
	@SuppressLint("DefaultLocale")
	public void onMultipleChoiceOptionClick(View v){
		QuizEngineButton sender = (QuizEngineButton)v;		
		
		mKeyboard.setText(sender.getText().toString().toLowerCase()); // Ponemos la opcion seleccionada en el campo input de text
		mKeyboard.showPanel(PanelType.Keyboard_panel);
		mKeyboard.check(this,mCorrectAnswer); // La respuesta viene de la caja.
		
		Log.i(TAG, "onMultipleChoiceOptionClick");
	}
	
	@Override
	public void onClikThunder() {
		// Sends thunder to the opponent and turns off this player's thunder control.
		networkController.sendThunder();
		mKeyboard.getQuestionPanel().setThunderEnabled(false);
		Log.i(TAG, "onClickThunder");
	}	

	@Override
	public void onClikDisorder() {
		// Sends disorder to the opponent and turns off the matching control.
		networkController.sendDisorder();
		mKeyboard.getQuestionPanel().setDisorderEnabled(false);
		Log.i(TAG, "onClickDisorder");
	}

	
	@Override
	public void onClikDistort() {
		// Sends distort to the opponent, whose logo gets blurred, and turns off the matching
		// control.
		networkController.sendDistort();
		mKeyboard.getQuestionPanel().setDistortEnabled(false);
		Log.i(TAG, "onClikDistort");		
	}
	
	@Override
	public void onClikShield() {		
		// Purely local: nothing is sent. Incoming effects check mShieldEnabled and consume it.
		mShieldEnabled = true;		
		mKeyboard.getQuestionPanel().setShieldEnabled(false);
		mPowerUpShieldIndicator.setVisibility(View.VISIBLE);
		Log.i(TAG, "onClikShield");
	}


}
