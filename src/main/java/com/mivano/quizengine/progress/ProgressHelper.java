package com.mivano.quizengine.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.AvailableAvatar;
import com.mivano.quizengine.adapters.SearchLogo;
import com.mivano.quizengine.provider.HintProviderHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes player progress kept as property-list dictionaries. Each profile is one binary
 * plist holding "Level N" nodes, their "questions" keyed by question id, and profile-wide totals.
 * The class also holds the answer-matching and scoring rules. The update methods change the given
 * dictionary in place and return it. They write no file; saveProfile does.
 */
public class ProgressHelper {

	private static final String TAG = "ProgressHelper";
	
	//################## SCORE CONSTANTS

	public static final int WRONG_MAX_PERMITTED = 3;
	public static final int WRONG_MIN_SCORE = 0;
	/**
	 * 27 / 9 = 3 = WRONG_MAX_PERMITTED, so the third wrong attempt brings this part to 0.
	 */
	public static final int WRONG_BASE_SCORE = 27;
	public static final int WRONG_PENALIZATION = 9;

	public static final int TIME_MAX_PERMITTED = 180;
	public static final int TIME_MIN_SCORE = 0;
	public static final int TIME_BASE_SCORE = 10;
	public static final int TIME_PENALIZATION = 1;

	public static final int HINTS_MAX_PERMITTED = 3;
	public static final int HINTS_MIN_SCORE = 0;
	/**
	 * 36 / 12 = 3 = HINTS_MAX_PERMITTED.
	 */
	public static final int HINTS_BASE_SCORE = 36;
	public static final int HINTS_PENALIZATION = 12;

	public static final int ALMOST_MAX_PERMITTED = 11;
	public static final int ALMOST_MIN_SCORE = 0;
	/**
	 * 22 / 2 = 11 = ALMOST_MAX_PERMITTED.
	 */
	public static final int ALMOST_BASE_SCORE = 22;
	public static final int ALMOST_PENALIZATION = 2;

	/**
	 * BASE_SCORE plus every part's base: 5 + 27 + 10 + 36 + 22 = 100 = MAX_SCORE, the perfect
	 * score.
	 */
	public static final int BASE_SCORE = 5;
	public static final int MAX_SCORE = 100;

	public static final float SECONDS_PER_CHARACTER = 0.8f;
	public static final float SECONDS_START_MARGIN = 1.5f;

	/**
	 * Saved in the plist as the strings "correct", "almost" and "incorrect", not as these numbers.
	 */
	public static final int STATUS_CORRECT = 0; // ACIERTO
	public static final int STATUS_ALMOST = 1; // CASI ACIERTO
	public static final int STATUS_INCORRECT = 2; // FALLO
	
	
	public static void copyFile(Context context) throws IOException{
		
		NSDictionary tempDict = getActiveProfileDict(context);
		tempDict.toXMLPropertyList();
		
	}
	

	//########## CREA UN ARCHIVO DE PROFILE NUEVO
	public static void createProfile(Context context, String profile, boolean recover) {


		NSDictionary profileDict = new NSDictionary();
		NSDictionary newLevel = createLevel(false); // Primero desbloqueado


		// Levels are keyed "Level 1" to "Level N" with no gaps, because getProfileLevelNumber
		// stops at the first missing number. Only Level 1 starts unlocked.
		profileDict.put("Level 1", newLevel);

		// Los demás bloqueados
		int i = 2;
		// The level count is read again from the provider on every pass.
		while (i <= LevelsProviderHelper.getGameLevelsNumber(context.getContentResolver())) {
			newLevel = createLevel(true); // Los demás bloqueados

			profileDict.put("Level " + String.valueOf(i), newLevel);
			i++;
		}

		// PAra el elapsed time
		profileDict.put("elapsed_time", (double) 0);

		// Para el total de ACIERTOS del profile
		profileDict.put("total_hits", (long) 0);
		// Para el total del SCORE del profile
		profileDict.put("total_score", (long) 0);
		// Para el total de PROFILE COINS AVAILABLE
		profileDict.put("coins_available", (long) 0);

		// Para el total de completos PERFECTOS del profile
		profileDict.put("total_perfects", (long) 0);

		// Para el total de volados con bombas
		profileDict.put("total_bombs", (long) 0);

		// Para el total de askTW llamadas
		profileDict.put("total_askedTW", (long) 0);

		// Para el total de askFB llamadas
		profileDict.put("total_askedFB", (long) 0);

		// Para el total de llamadas a IResolved
		profileDict.put("total_iResolved", (long) 0);

		File plist = makeFile(profile + ".plist", context);
		try {
			PropertyListParser.saveAsBinary(profileDict, plist);
			// Registers the name only for a new profile. With recover, the file is rewritten but
			// the SharedPreferences entry is left as it was.
			if (!ProfileHelper.isProfileAlreadyCreated(profile) && !recover){ // SOLO SI NO EXISTE LO GUARDAMOS EN SHARED PREFERENCES..
				ProfileHelper.saveProfileToSharedPreferences(profile);
			}
			
		} catch (IOException e) {
			// On failure the error is only printed and no profile file is saved.
			e.printStackTrace();
		}


	}

	

	public static void deleteProfile(Context context, String profile) {
		deleteFile(profile + ".plist", context);
	}


	/**
	 * Always writes to the file of the active profile named in SharedPreferences, whichever
	 * profile the dictionary came from.
	 */
	public static void saveProfile(Context context, NSDictionary profileDict) {

		String tempProfile = ProfileHelper.getActiveProfileFromSharedPreferences();
		File plist = readFile(tempProfile + ".plist", context);
		try {
			PropertyListParser.saveAsBinary(profileDict, plist);
		} catch (IOException e) {
			e.printStackTrace();
		}


	}
	
	/**
	 * Writes backup.plist, the file getActiveProfileDict falls back to when the active profile
	 * cannot be parsed.
	 */
	public static void saveBackupProfile(Context context, NSDictionary profileDict) {

		String tempProfile = "backup";
				
		File plist = readFile(tempProfile + ".plist", context);
		try {
			PropertyListParser.saveAsBinary(profileDict, plist);
		} catch (IOException e) {
			e.printStackTrace();
		}


	}
	
	
	//Method used to create a new level in the profile
	public static NSDictionary createLevel(boolean locked) {
		// A new level starts with zero time, hits and score, and an empty questions dictionary
		// that createQuestion fills by question id.
		NSDictionary levelDict = new NSDictionary();

		// Para el CONTADOR de TIEMPO jugado en el nivel
		levelDict.put("elapsed_time", (double) 0);

		// Para el numero de ACIERTOS
		levelDict.put("hits", (long) 0);
		// Para el total del SCORE
		levelDict.put("level_score", (long) 0);

		// The level locketd or not
		levelDict.put("locked", locked);

		// Create the questions, empty now
		NSDictionary questionsDict = new NSDictionary();

		levelDict.put("questions", questionsDict);

		return levelDict;

	}

	
	
	//################### PUBLIC METHODS
	
	public static boolean existLevelOrCreate(NSDictionary profile, int level){
		
		// Returns false both when the level had to be created, in which case it is added locked,
		// and when the lookup threw, in which case nothing is added.
		boolean exist = true;
		try{//Intentamos obtener..
			
			NSDictionary nslevel = (NSDictionary) profile.objectForKey("Level "+ String.valueOf(level));
			
			if (nslevel == null){ //Si es null no existe entonces hay que crearlo..
				 nslevel = createLevel(true);
				 
				profile.put("Level "+ String.valueOf(level), nslevel);
				exist = false;
			}
			
		}catch(Exception ex){
			exist = false;
		}
		
		return exist;
		
	}
	
	//Method used to create a new question in the profile
	public static NSDictionary createQuestion() {

		// A fresh question has no status name, so getQuestionStatus gives -1 for it until the
		// first answer.
		NSDictionary questionDict = new NSDictionary();

		// Para los CASI aciertos de la pregunta
		questionDict.put("almosts", (long) 0);

		// Para los intentos realizados en la pregunta
		questionDict.put("attempts", (long) 0);

		// Para el tiempo jugado
		questionDict.put("elapsed_time", (double) 0);

		// Para los HINTS usados
		NSDictionary hints = new NSDictionary();
		questionDict.put("hints", hints);

		// Para la respuesta del PLAYER
		questionDict.put("player_answer", "");

		// El SCORE de la pregunta
		questionDict.put("score", (long) 0);

		// EL status de la pregunta: correct, almost o incorrect
		questionDict.put("status", "");

		// Para los HINTS usados
		questionDict.put("used_hints", (long) 0);

		return questionDict;

	}
	
	
	//############# QUESTION BUILDER METHODS
	
	public static NSDictionary createQuestion(NSDictionary profile, int level, String id){
		
		//Obtenemos el level..
		NSDictionary tempLevel = (NSDictionary) profile.objectForKey("Level "+ String.valueOf(level));
		
		//Obtenemos la lista de preguntas de ese nivel
		NSDictionary questions = (NSDictionary) tempLevel.objectForKey("questions");
		
		//Creamos la nueva pregunta
		NSDictionary newQuestion = createQuestion();
		
		//Agregamos la pregunta a la lista..
		questions.put(id, newQuestion);
		
		//Actualizamos la lista en el nivel
		tempLevel.put("questions", questions);
		
		//Actualizamos el nivel en el perfil pasado
		profile.put("Level "+ String.valueOf(level), tempLevel);
		
		// An existing question under the same id is replaced by a fresh one and its counters are
		// lost; isQuestionCreated tells whether one exists. The level and its questions node must
		// already exist.
		return profile;
		
		
	}
	
	/**
	 * With cancel, no attempt is counted and the previous answer is kept, but elapsed time is
	 * still added and an almost is still counted. A score of -1 keeps the stored score. A status
	 * other than the three constants keeps the stored status.
	 */
	public static NSDictionary updateQuestion(NSDictionary question, boolean cancel, float elapsed_time, String player_answer, int score, int status){
		
		
		//Se obtiene de la respuesta anterior..  
		String temp_player_answer = ((NSString) question.objectForKey("player_answer")).toString();
		String temp_status = ((NSString) question.objectForKey("status")).toString();
		int temp_almosts = ((NSNumber) question.objectForKey("almosts")).intValue();
		int temp_score = ((NSNumber) question.objectForKey("score")).intValue();
		
		int temp_attempts = ((NSNumber) question.objectForKey("attempts")).intValue();
		double temp_elapsed_time = ((NSNumber) question.objectForKey("elapsed_time")).doubleValue();
		
		//ALMOSTS
		if (status == STATUS_ALMOST) temp_almosts++;		
		question.put("almosts", temp_almosts);
	
		//ATTEMPTS
		if (!cancel) {
			temp_attempts++;
			
			//No es cancel por ende es una nueva respuesta!
			temp_player_answer = player_answer; 
		}
		
		
		question.put("attempts", temp_attempts);
		
		//ELAPSED TIME
		question.put("elapsed_time", elapsed_time + temp_elapsed_time);		
		
		//PLAYER_ANSWER
		
		question.put("player_answer", temp_player_answer);
		
		//SCORE
		if (score != -1) temp_score= score;
		question.put("score", temp_score);
		
		//STATUS
		switch (status) {
		case STATUS_CORRECT:
			temp_status = "correct";
			break;

		case STATUS_ALMOST:
			temp_status = "almost";
			break;
			
		case STATUS_INCORRECT:
			temp_status = "incorrect";
			break;

		default:
			break;
		}
		
		
		question.put("status", temp_status);
		
		return question;
		
	}
	
/**
 * Using the same hint id twice leaves one key in hints but adds two to used_hints, and
 * calculateScore uses used_hints.
 */
public static NSDictionary updateQuestionHints(NSDictionary question, String id){
		
		
		//Se obtiene el nodo de hints
		NSDictionary hints = (NSDictionary) question.objectForKey("hints");
		
		//Se obtiene el numero de hints usados
		int temp_used_hints = ((NSNumber) question.objectForKey("used_hints")).intValue();
		
	
		//Se agrega a la lista..
		 hints.put(id, true);
		 
		 //Se incrementa la cantidad..
		 temp_used_hints++;
		 
		 //Se actualiza la lista en la pregunta
		 question.put("hints", hints);
		 
		 //Se actualiza la cantidad
		 question.put("used_hints", temp_used_hints);
			 
		
		
		return question;
		
	}



	/**
	 * The question must exist, otherwise updateQuestionHints fails on null.
	 */
	public static NSDictionary updateQuestionHintUsed(NSDictionary profile,
			int level, String question_id, String hint_id, boolean isresponse, int score_extra) {

		

		// Se obtiene la pregunta de la lista de preguntas
		NSDictionary provisional_question = (NSDictionary) getQuestion(profile,
				level, question_id);

		
	

		

			// Actualizamos la pregunta con el hint usado..
			NSDictionary temp_question = updateQuestionHints(provisional_question,
					hint_id);

			// Obtenemos el nivel al que corresponde esta pregunta
			NSDictionary tempLevel = (NSDictionary) profile.objectForKey("Level "
					+ String.valueOf(level));

			// Obtenemos la lista de preguntas del nivel
			NSDictionary questions = (NSDictionary) tempLevel.objectForKey("questions");

			// Actualizamos la pregunta especifica en la lista
			questions.put(question_id, temp_question);

			profile.put("Level " + String.valueOf(level), tempLevel);
			

			return profile;
		

	}
	
	

	/**
	 * No bound is applied, so a negative extra_coins can take the total below zero.
	 */
	public static NSDictionary updateProfileCoinsAvailable(NSDictionary profile, int extra_coins){
		int mCoinsAvailable = ((NSNumber) profile.objectForKey("coins_available")).intValue();
		profile.put("coins_available", mCoinsAvailable+extra_coins);
		return profile;
	}
	
	public static NSDictionary updateProfileBombsUsed(NSDictionary profile){
		int mHintsUsed = ((NSNumber) profile.objectForKey("total_bombs")).intValue();
		profile.put("total_bombs", mHintsUsed+1);
		return profile;
	}
	
	public static NSDictionary updateProfileAskTWUsed(NSDictionary profile){
		int mHintsUsed = ((NSNumber) profile.objectForKey("total_askedTW")).intValue();
		profile.put("total_askedTW", mHintsUsed+1);
		return profile;
	}
	
	public static NSDictionary updateProfileAskFBUsed(NSDictionary profile){
		int mHintsUsed = ((NSNumber) profile.objectForKey("total_askedFB")).intValue();
		mHintsUsed++;
		
		Log.i("updateProfileAskFBUsed", "#"+mHintsUsed);
		profile.put("total_askedFB", mHintsUsed);
		return profile;
	}
	
	public static NSDictionary updateProfileIResolved(NSDictionary profile){
		int mHintsUsed = ((NSNumber) profile.objectForKey("total_iResolved")).intValue();
		profile.put("total_iResolved", mHintsUsed+1);
		return profile;
	}
	
	
	

	/**
	 * Counts whole seconds and drops fractions. Example: 90061 s gives {1, 1, 1, 1} as days,
	 * hours, minutes and seconds.
	 */
	public static int[] getProfileGameplayTime(NSDictionary profile){
		double gameplay_data = ((NSNumber) profile.objectForKey("elapsed_time")).doubleValue();
		
		int time = (int) gameplay_data;
		
		//Calcula los DIAS, LAS HORAS, LOS MINUTOS Y LOS SEGUNDOS
		int MEASURES[] = {86400,3600,60};//Valores medidos en SEGUNDOS
		
		int DAYS = time/MEASURES[0];
		time = time%MEASURES[0];
		int HOURS = time/MEASURES[1];
		time = time%MEASURES[1];
		int MINUTES = time/MEASURES[2];
		time = time%MEASURES[2];
		int SECONDS = time;
		
		int [] output = {DAYS, HOURS,MINUTES,SECONDS};
		
		return output;
	}
	

	

	public static NSDictionary updateGameElapsedTime(NSDictionary profile, int level,
			float elapsed_time) {

		
		//Al nivel
		NSDictionary tempLevel = (NSDictionary) profile.objectForKey("Level "
				+ String.valueOf(level));
		
		//Le actualizamos el tiempo jugado
		tempLevel =  updateLevelElapsedTime(tempLevel, elapsed_time);

		profile.put("Level " + String.valueOf(level), tempLevel);
		
		//Y al profile
		 
		
		 profile = updateProfileElapsedTime(profile, elapsed_time);
		
		

		return profile;

	}

	public static NSDictionary updateQuestion(NSDictionary profile, int level,
			String question_id, boolean cancel, float elapsed_time,
			String response, int score, int statusQuestion, int extraCoins) {

		// Any exception is only logged. Changes made before it stay in the profile, which is
		// returned either way.
		try {

			// Se obtiene la pregunta de la lista de preguntas
			NSDictionary provisional_question = (NSDictionary) getQuestion(profile,
					level, question_id);

		
			// Actualizamos la pregunta con la nueva respuesta..
			NSDictionary temp_question = updateQuestion(provisional_question,
					cancel, elapsed_time, response, score, statusQuestion);

			// Obtenemos el nivel al que corresponde esta pregunta
			NSDictionary tempLevel = (NSDictionary) profile.objectForKey("Level "
					+ String.valueOf(level));

			// Obtenemos la lista de preguntas del nivel
			NSDictionary questions = (NSDictionary) tempLevel.objectForKey("questions");

			// Actualizamos la pregunta especifica con los resultados de la respuesta
			questions.put(question_id, temp_question);

			// Actualizamos el nivel(ACERTADO!)
			if (statusQuestion == STATUS_CORRECT && !cancel)
				tempLevel = updateLevelQuestionCorrect(tempLevel, score);

			profile.put("Level " + String.valueOf(level), tempLevel);
			
			
			
			// Level and profile totals change only for a correct, non-cancelled answer. Almosts,
			// time and attempts are kept by the question itself.
			if (statusQuestion == STATUS_CORRECT && !cancel) // CUANDO ACIERTA!!!!!!
				profile = updateProfileQuestionCorrect(profile, score, extraCoins);

			

		} catch (Exception ex) {
			Log.e("ERROR GRAVE GRAVE GRAVE GRAVE GRAVE", "ERROR GRAVE" + ex.getStackTrace().toString());
		}

		return profile;

	}

	public static NSDictionary updateProfileElapsedTime(NSDictionary profile,
			float elapsed_time) {

		double temp_elapsed_time = ((NSNumber) profile.objectForKey("elapsed_time"))
				.doubleValue(); // TODO Podria lanzar excep NullPointer

		// Incrementamos la cantidad de elapsed time del profile
		temp_elapsed_time = temp_elapsed_time + elapsed_time;
		profile.put("elapsed_time", temp_elapsed_time);

		return profile;

	}

	public static NSDictionary updateLevelElapsedTime(NSDictionary level,
			float elapsed_time) {

		// Obtenemos el elapsed time del nivel...
		double temp_elapsed_time = ((NSNumber) level.objectForKey("elapsed_time"))
				.doubleValue(); // TODO Podria lanzar excep NullPointer

		// Incrementamos la cantidad de elapsed timeen el nivel
		Log.i("updateLevelElapsedTime", "updateLevelElapsedTime" + temp_elapsed_time
				+ "elapsed_TIME:" + elapsed_time);
		temp_elapsed_time = temp_elapsed_time + elapsed_time;

		// Actualizamos la cantidad en el nivel guardado...
		level.put("elapsed_time", temp_elapsed_time);

		Log.i("updateLevelElapsedTime", "updateLevelElapsedTime" + temp_elapsed_time);

		return level;

	}

	public static int getLevelMinutesElapsedTime(NSDictionary profile, int level) {

		NSDictionary tempLevel = (NSDictionary) profile.objectForKey("Level "
				+ String.valueOf(level));
		double elapsed_time = ((NSNumber) tempLevel.objectForKey("elapsed_time"))
				.doubleValue(); // TODO Podria lanzar excep NullPointer

		int seconds = (int) elapsed_time;
		// Truncates: 119.9 s gives 1 minute.
		int minutes = seconds / 60;

		return minutes;

	}

	public static NSDictionary updateLevelQuestionCorrect(NSDictionary level,
			int score) {

		// Luego de actualizar la pregunta actualizamos el nivel

		// Obtenemos los aciertos del nivel...
		int temp_hits = ((NSNumber) level.objectForKey("hits")).intValue(); // TODO
																			// Podria
																			// lanzar
																			// excep
																			// NullPointer
		// Obtenemos el score del nivel
		int temp_level_Score = ((NSNumber) level.objectForKey("level_score")).intValue(); // TODO
																						  // Podria
																						  // lanzar
																						  // excep
																						  // NullPointer

		if (score != ProgressHelper.STATUS_CORRECT) {
			// Incrementamos la cantidad de score en el nivel
			temp_level_Score = (temp_level_Score + score);
			// Incrementamos la cantidad de aciertos en el nivel
			temp_hits++;

		}
		// Actualizamos la cantidad en el nivel guardado...
		level.put("hits", temp_hits);
		// Actualizamos el score en el nivel guardado...
		level.put("level_score", temp_level_Score);

		return level;

	}

	public static NSDictionary updateLevelUnlock(NSDictionary profile, int level) {

		NSDictionary tempLevel = (NSDictionary) profile.objectForKey("Level "
				+ String.valueOf(level));

		tempLevel.put("locked", false); // Desbloqueado!!!

		profile.put("Level " + String.valueOf(level), tempLevel);

		return profile;
	}

	public static NSDictionary updateProfileQuestionCorrect(NSDictionary profile,
			int score, int extraCoins) {

		// Obtenemos los aciertos del profile...
		int temp_hits = ((NSNumber) profile.objectForKey("total_hits")).intValue(); // TODO
		// Podria
		// lanzar
		// excep
		// NullPointer
		// Obtenemos el score del profile
		int temp_profile_Score = ((NSNumber) profile.objectForKey("total_score"))
				.intValue(); // TODO
		// Podria
		// lanzar
		// excep
		// NullPointer
		
		int temp_coins_available = ((NSNumber) profile.objectForKey("coins_available"))
				.intValue();
		

		if (score != ProgressHelper.STATUS_CORRECT) {
			// Incrementamos la cantidad de score en el profile
			temp_profile_Score = (temp_profile_Score + score);
			// Incrementamos la cantidad de aciertos en el profile
			temp_hits++;

		}
		
		// extraCoins is added outside the score check above, so it applies on every call.
		temp_coins_available = temp_coins_available + extraCoins;

		// Actualizamos la cantidad en el profile guardado...
		profile.put("total_hits", temp_hits);
		// Actualizamos el score en el profile guardado...
		profile.put("total_score", temp_profile_Score);
		profile.put("coins_available", temp_coins_available);

		return profile;

	}
	
	
	

	/**
	 * Returns -1 when the file is missing, unreadable or lacks total_hits. Reads the named
	 * profile's file, not the active profile.
	 */
	public static int getProfileTotalHits(Context context, String profile) {
		try {

			File plist = readFile(profile + ".plist", context);

			NSDictionary profileDict = (NSDictionary) PropertyListParser
					.parse(plist);
			
			NSNumber totalhits =  (NSNumber)profileDict.objectForKey("total_hits");

			return (int)totalhits.longValue();
		} catch (Exception ex) {

			ex.printStackTrace();

		}
		return -1;
	}
	
	
	
	/**
	 * Counts Level 1, Level 2 and so on until the first missing number. A profile without Level 1
	 * gives 0.
	 */
	public static int getProfileLevelNumber(NSDictionary nsdict_profile) {
		int number = 0;
		
		boolean seguir = true;
		int id = 1;
		
		while (seguir){
			try {
				NSDictionary level =  (NSDictionary)nsdict_profile.objectForKey("Level "+ id);
				if (level == null) seguir = false;
				else number++;
				id++;

			} catch (Exception ex) {

				ex.printStackTrace();
				break;
			}
			
		}
		return number;
	}
	
	/**
	 * Returns -1 when total_hits is missing.
	 */
	public static int getProfileTotalHits(NSDictionary nsdict_profile) {
		try {

			NSDictionary profileDict = nsdict_profile;
			
			NSNumber totalhits =  (NSNumber)profileDict.objectForKey("total_hits");

			return (int)totalhits.longValue();
		} catch (Exception ex) {

			ex.printStackTrace();

		}
		return -1;
	}
	

	// ####################################
	// #######################
	// ### THE LOAD PROFILE MONSTER
	// ################################
	// ########################
	
	
	public static NSDictionary getActiveProfileDict(Context context){
		String tempProfileName = ProfileHelper.getActiveProfileFromSharedPreferences();
		NSDictionary profileDict;
		
		// A missing file counts as corrupted, as does one that fails to parse. In that case the
		// content of backup.plist is loaded and written over the active profile file, so the next
		// load reads it.
		if (!isProfileCorrupted(tempProfileName, context)){
			//Si el active profile no esta corrupto
			profileDict = getProfileDict(tempProfileName,context);
		}else{
			//Si el active profile esta CORRUPTO .. RECUPERAMOS EL USUARIO DE BACKUP PARA NO PEDIRLE AL USER
			profileDict = getProfileDict("backup", context);
			
			//Se guarda la data del backup en el archivo del profile activo
			saveProfile(context, profileDict);

		}
		
		return profileDict;
	}
	
	
	//Gets the data from the profile, not from the profileDICT
	public static NSDictionary getProfileDict(String profile_name, Context context){
		// Returns null when the file is missing or cannot be parsed; the exception is dropped.
		NSDictionary profileDict = null;
		try {
			File plist = readFile(profile_name + ".plist", context);
			profileDict = (NSDictionary) PropertyListParser.parse(plist);
			
			
		} catch (Exception ex) {

		}
		
		return profileDict;
		
	}
	
	
	/**
	 * Parses the whole file only to test it. Returns true for a missing file as well as for
	 * unreadable content.
	 */
	public static boolean isProfileCorrupted(String profile, Context context) {
				
		
		boolean corrupted = true;
		
		try {
			
			File plist = readFile(profile + ".plist", context);

			NSDictionary profileDict = (NSDictionary) PropertyListParser
					.parse(plist);

			corrupted = false;
		} catch (Exception ex) {
			Log.e("isProfileCorrupted", "isProfileCorrupted:true "+ex.getMessage() );

		}
		
		return corrupted;
		
	}

	

	public static int getLevelHits(NSDictionary profileData, int level) {

		NSDictionary level_root = (NSDictionary) profileData
				.objectForKey("Level " + String.valueOf(level));
		NSNumber level_hits = (NSNumber) level_root.objectForKey("hits");

		return level_hits.intValue();

	}

	public static int getLevelScore(NSDictionary profileData, int level) {

		NSDictionary level_root = (NSDictionary) profileData
				.objectForKey("Level " + String.valueOf(level));
		NSNumber level_score = (NSNumber) level_root.objectForKey("level_score");

		int score = level_score.intValue();
		return score;

	}

	public static int getProfileScore(NSDictionary profileData) {
		NSNumber hints_available = (NSNumber) profileData.objectForKey("total_score");
		int score = hints_available.intValue();
		return score;
	}
	
	public static int getProfileCoinsAvailable(NSDictionary profileData) {
		NSNumber coins_available = (NSNumber) profileData.objectForKey("coins_available");
		int score = coins_available.intValue();
		return score;
	}

	public static boolean isLevelLocked(NSDictionary profileData, int level) {

		// Any failure, including a missing level, reports the level as unlocked.
		boolean locked = false;

		try {
			Log.i("level","" + level);
			NSDictionary level_root = (NSDictionary) profileData.objectForKey("Level "
					+ String.valueOf(level));
			NSNumber nslock = (NSNumber) level_root.objectForKey("locked");
			locked = (boolean) nslock.boolValue();

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		return locked;

	}

	public static NSDictionary getQuestion(NSDictionary profileData,
			int level_number, String question_id) {

		NSDictionary level_root = (NSDictionary) profileData.objectForKey("Level "
				+ String.valueOf(level_number));

		NSDictionary questions = (NSDictionary) level_root.objectForKey("questions");

		NSDictionary question = (NSDictionary) questions.objectForKey(question_id);

		return question;

	}

	public static int getQuestionStatus(NSDictionary profileData, int level_number,
			String question_id) {

		NSDictionary question = getQuestion(profileData, level_number, question_id);

		if (question != null) {
			try {
				NSString status = (NSString) question.objectForKey("status");

				if (status.toString().equals("correct"))
					return ProgressHelper.STATUS_CORRECT;

				if (status.toString().equals("almost"))
					return ProgressHelper.STATUS_ALMOST;

				if (status.toString().equals("incorrect"))
					return ProgressHelper.STATUS_INCORRECT;

				// Returns -1 for any status other than the three names, including that of a
				// question not yet answered.
				return -1;

			} catch (Exception ex) {
				ex.printStackTrace();		
			}
		}
		return -1;

	}

	public static int getQuestionScore(NSDictionary profileData, int level_number,
			String question_id) {
		NSDictionary question = getQuestion(profileData, level_number, question_id);

		NSNumber score = (NSNumber) question.objectForKey("score");

		return score.intValue();

	}

	public static int getQuestionUsedHints(NSDictionary profileData,
			int level_number, String question_id) {

		int used_hints;
		// A missing question gives 0 here. getQuestionScore and getQuestionPlayerAnswer throw a
		// NullPointerException for it instead.
		NSDictionary question = getQuestion(profileData, level_number, question_id);

		if (question == null)
			used_hints = 0;
		else {

			NSNumber nsused_hints = (NSNumber) question.objectForKey("used_hints");

			used_hints = nsused_hints.intValue();
		}

		return used_hints;

	}

	public static String[] getQuestionHints(NSDictionary profileData,
			int level_number, String question_id, Context context) {

		String[] output;

		NSDictionary question = getQuestion(profileData, level_number, question_id);

		NSDictionary hints_root = (NSDictionary) question.objectForKey("hints");

		if (hints_root != null) {

			// Hint texts come in the key order of the hints node.
			String[] hint_keys = hints_root.allKeys();

			output = new String[hint_keys.length];

			for (int i = 0; i < hint_keys.length; i++) {

				output[i] = HintProviderHelper.getQuestionHint(context.getContentResolver(),
						hint_keys[i]);

			}

		} else {
			// Reached only when the question has no hints node; createQuestion always adds one.
			output = new String[1];
			output[0] = "";

		}

		return output;

	}
	
	

	// ################## GENERALES DE STATS
	public static int[] getLevelStats(NSDictionary level) {

		// **** VARIABLES FOR LOG ***///
		int level_attempts = 0;
		int level_correct = 0;
		int level_incorrect = 0;
		int level_almosts = 0;
		int level_used_hints = 0;
		int level_perfects = 0;

		// Obtenemos el node de questions de este level...
		NSDictionary questions_of_level = (NSDictionary) level.objectForKey("questions");

		// Obtenemos los ids de question para el FOR
		String questions_of_level_ids[] = questions_of_level.allKeys();
		// Ahora el FOOR de questions

		for (int j = 0; j < questions_of_level.count(); j++) {

			// Del node de questions obtenemos un question
			NSDictionary question_of_level = (NSDictionary) questions_of_level
					.objectForKey(questions_of_level_ids[j]);

			// Obtenemos el numero de attempts de la question
			NSNumber number_attempts = (NSNumber) question_of_level.objectForKey("attempts");
			level_attempts = level_attempts + number_attempts.intValue();

			// Obtenemos el numero de JUST-ALMOSTS de la question
			NSNumber number_almosts = (NSNumber) question_of_level.objectForKey("almosts");
			level_almosts = level_almosts + number_almosts.intValue();

			// Obtenemos el numero de USED HINTS
			NSNumber number_used_hints = (NSNumber) question_of_level
					.objectForKey("used_hints");
			level_used_hints = level_used_hints + number_used_hints.intValue();

			// Luego obtenemos el STATUS
			String status = ((NSString) question_of_level.objectForKey("status")).toString();
			// El score de la question
			String tempScore = question_of_level.objectForKey("score").toString();

			int score = Integer.valueOf(tempScore);

			if (status.equals("correct")) {
				level_correct++;
				if (score == 100)
					level_perfects++;

			}

			if (status.equals("incorrect")) {
				level_incorrect++;

			}

		}

		// Index layout: 0 attempts, 1 correct, 2 incorrect, 3 almosts, 4 used hints, 5 perfects. A
		// perfect is a correct question scored exactly 100.
		int output[] = { level_attempts, level_correct, level_incorrect,
				level_almosts, level_used_hints, level_perfects };

		return output;

	}

	public static int[] getActiveProfileStats(NSDictionary activeProfile, Context context) {

		// **** VARIABLES FOR LOG ***///
		int profile_attempts = 0;
		int profile_correct = 0;
		int profile_incorrect = 0;
		int profile_almosts = 0;
		int profile_used_hints = 0;
		int profile_bombs = 0;
		int profile_ask_tw = 0;
		int profile_ask_fb = 0;
		int profile_autoresolve = 0;
		int profile_perfects = 0;

		NSDictionary profile = activeProfile;
		

		// Walks Level 1 to N as counted by getProfileLevelNumber, which is counted again on every
		// pass.
		for (int i = 0; i < getProfileLevelNumber(profile); i++) {

			// Obtenemos el node
			NSDictionary levelX = (NSDictionary) profile.objectForKey("Level "
					+ (i + 1));


			int[] level_stats = getLevelStats(levelX);

			profile_attempts = profile_attempts + level_stats[0];
			profile_correct = profile_correct + level_stats[1];
			profile_incorrect = profile_incorrect + level_stats[2];
			profile_almosts = profile_almosts + level_stats[3];
			profile_used_hints = profile_used_hints + level_stats[4];
			profile_perfects = profile_perfects + level_stats[5];

		}

		// Ahora obtendremos los de nuestros especiales
		NSNumber number_bombs = (NSNumber) activeProfile.objectForKey("total_bombs");
		profile_bombs = number_bombs.intValue();

		// askTW
		NSNumber nums_ask_TW = (NSNumber) activeProfile.objectForKey("total_askedTW");
		profile_ask_tw = nums_ask_TW.intValue();

		// askFB
		NSNumber nums_ask_FB = (NSNumber) activeProfile.objectForKey("total_askedFB");
		profile_ask_fb = nums_ask_FB.intValue();

		// iResolved
		NSNumber nums_iResolved = (NSNumber) activeProfile
				.objectForKey("total_iResolved");
		profile_autoresolve = nums_iResolved.intValue();

		// Index layout: 0 attempts, 1 correct, 2 incorrect, 3 almosts, 4 used hints, 5 bombs, 6
		// askTW, 7 askFB, 8 iResolved, 9 perfects. Perfects is at index 5 in getLevelStats but at
		// 9 here.
		int output[] = { profile_attempts, profile_correct, profile_incorrect,
				profile_almosts, profile_used_hints, profile_bombs, profile_ask_tw,
				profile_ask_fb, profile_autoresolve, profile_perfects };
		return output;

	}
	
	
	public static int getLevelPerfects(NSDictionary level) {

	

		int level_perfects = 0;

		// Obtenemos el node de questions de este level...
		NSDictionary questions_of_level = (NSDictionary) level.objectForKey("questions");

		// Obtenemos los ids de question para el FOR
		String questions_of_level_ids[] = questions_of_level.allKeys();
		// Ahora el FOOR de questions

		for (int j = 0; j < questions_of_level.count(); j++) {

			// Del node de questions obtenemos un question
			NSDictionary question_of_level = (NSDictionary) questions_of_level
					.objectForKey(questions_of_level_ids[j]);

		

			// El score de la question
			NSNumber score = (NSNumber) question_of_level
					.objectForKey("score");
			
			// Counts any score of 100, whatever the status.
			if (score.intValue() == 100 ) level_perfects++;

		}


		return level_perfects;

	}
	
	
	

	public static int getProfilePerfects(NSDictionary activeProfile, Context context) {


		int profile_perfects = 0;

		NSDictionary profile = activeProfile;
		
		// 1st OBTENER LOS NODES DE CADA LEVEL

		

		for (int i = 0; i < LevelsProviderHelper.getGameLevelsNumber(context.getContentResolver()); i++) {

			// Obtenemos el node
			NSDictionary levelX = (NSDictionary) profile
					.objectForKey("Level " + (i + 1));

			if (levelX == null)
				continue;


			int level_stats = getLevelPerfects(levelX);

			profile_perfects = profile_perfects + level_stats;
		}
		return profile_perfects;

	}
	

	public static String getQuestionPlayerAnswer(NSDictionary profileData,
			int level_number, String question_id) {

		NSDictionary question = getQuestion(profileData, level_number, question_id);

		NSString player_answer = (NSString) question.objectForKey("player_answer");

		return player_answer.toString();

	}

	public static boolean isQuestionCreated(NSDictionary profileData,
			int level_number, String question_id) {

		NSDictionary question = getQuestion(profileData, level_number, question_id);

		if (question != null)
			return true;
		else
			return false;

	}

	// ### END OF PUBLIC METHODS

	/**
	 * @return true if the external storage is mounted.
	 */
	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Profiles are stored as <name>.plist under /data/data/<package>/plists. createNewFile leaves
	 * an existing file as it is, and saveAsBinary then overwrites it. Returns null when the file
	 * cannot be created.
	 */
	public static File makeFile(String filename, Context context) {

		String PLIST_DIR = "/data/data/" + context.getPackageName() + "/plists";

		File file = new File(PLIST_DIR);

		file.mkdirs();
		File outputfile = new File(file, filename);
		try {
			outputfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			outputfile = null;
		}

		return outputfile;

	}

	/**
	 * Deleting a missing file is silent, and the boolean result of delete is not checked.
	 */
	public static File deleteFile(String filename, Context context) {

		String PLIST_DIR = "/data/data/" + context.getPackageName() + "/plists";
		File file = new File(PLIST_DIR);

		file.mkdirs();
		File outputfile = new File(file, filename);
		outputfile.delete();

		return outputfile;

	}

	/**
	 * Only builds the path. Neither the directory nor the file is created, so parsing a missing
	 * profile throws.
	 */
	public static File readFile(String filename, Context context) {

		String PLIST_DIR = "/data/data/" + context.getPackageName() + "/plists";
		File file = new File(PLIST_DIR);

		File outputfile = new File(file, filename);

		return outputfile;

	}

	// ################################
	// ###### RETURN TRUE IF ALMOST #########
	// ###### RETURN FALSE IF REALLY WRONG ###
	public static boolean isAlmost(String input, String answer) {

		// Tolerances depend on answer length. maxdif is the allowed length difference, chunksize
		// the length of the input pieces looked up in the answer, and minmatches_to_almost how
		// many pieces must be found. Comparison is case sensitive. Example: answer "casa" (4
		// letters: 2, 2, 1) with input "cama" gives pieces "ca", "am", "ma". Only "ca" occurs in
		// the answer, so there is 1 match, and the input starts with "ca", so it is almost.
		int maxdif;
		int chunksize;
		int minmatches_to_almost;
		boolean almost = false;

		// Palabras de 1 o menos letras
		if (answer.length() < 2) {
			maxdif = 0;
			chunksize = 0;
			minmatches_to_almost = 0;

			// palabras con dos letras
		} else if (answer.length() < 3) {
			maxdif = 1;
			chunksize = 1;
			minmatches_to_almost = 1;

			// Palabras con tres letras
		} else if (answer.length() < 4) {
			maxdif = 1;
			chunksize = 1;
			minmatches_to_almost = 2;

			// Palabras con Cuatro letras
		} else if (answer.length() < 5) {
			maxdif = 2;
			chunksize = 2;
			minmatches_to_almost = 1;

			// Palabras con cinco letras
		} else if (answer.length() < 6) {
			maxdif = 2;
			chunksize = 2;
			minmatches_to_almost = 2;

			// Palabras con seis o siete letras
		} else if (answer.length() < 8) {
			maxdif = 3;
			chunksize = 2;
			minmatches_to_almost = 3;

			// Palabras con ocho o nueve letras
		} else if (answer.length() < 10) {
			maxdif = 4;
			chunksize = 3;
			minmatches_to_almost = 3;

			// Palabras con diez o mas letras
		} else {
			maxdif = 8;
			chunksize = 3;
			minmatches_to_almost = 3;
		}

		// Se verifica si en la frase, se tienen palabras iguales a la correcta:

		// Partimos la correcta en palabras..
		String[] correctwords = answer.split(" ");
		// Partimos la no correcta en palabras
		String[] inputwords = input.split(" ");

		// For a multi-word answer, any input word equal to any answer word returns almost at once,
		// skipping the length and piece checks. Words are split on single spaces.
		if (correctwords.length > 1) {							/*
																* / Si la correcta tiene dos o mas palabras
																*/
			for (String correctword : correctwords) {

				if (inputwords.length > 1) {

					for (String inputword : inputwords) {
						if (inputword.equals(correctword))
							return true;
					}
				} else{
					if (inputwords[0].equals(correctword)) return true;
				}
			}
		}
			// Se verifica la DIFERENCIA en cantidad de letras entre las palabras
			int difference = answer.length() - input.length();

			if (Math.abs(difference) > maxdif) {

				return false;

			} else if (difference < 0 && answer.length() < 3) {

				// Within the tolerance, an input longer than an answer of under three letters is
				// never almost.
				return false;
			}

			ArrayList<String> chunks = new ArrayList<String>();

			// Ahora se le hace las porc,iones a palabras de input

			int chunk_end = input.length() - chunksize;

			// An input shorter than chunksize yields no pieces: the guard below skips the
			// substring, so matches stays 0.
			if (chunk_end < 0)
				chunk_end = 0;

			for (int index = 0; index <= chunk_end; index++) {

				// 1st se obtienen las palabras de INPUT

				if (chunksize <= input.length())
					chunks.add(input.substring(index, index + chunksize));

			}

			int matches = 0;
			// Pieces overlap and repeats each count. For example, "aaaa" against an answer
			// containing "aa" gives 3 matches with chunksize 2.
			for (int i = 0; i < chunks.size(); i++) {

				String chunktocompare = chunks.get(i);

				// 1st verificamos si contienen un CHUNK de la respuesta correcta
				if (answer.contains(chunktocompare)) {
					matches++;
				}

			}

			// dos substrings del final e inicio
			String begin_str = answer.substring(0, chunksize);
			// The length table keeps chunksize at most the answer length, so neither substring can
			// go out of range.
			String end_str = answer.substring(answer.length() - chunksize);

			// Se verifica si tiene mas ASERTOS para que sea almost...
			if (matches >= minmatches_to_almost) {

				// Se verifica que empiece y termine de la misma forma

				if (input.startsWith(begin_str) || input.endsWith(end_str)) {

					almost = true;
				}

			}

		

		return almost;

	}

	public static String ClearWhiteSpaces(String original) {

		// Runs of any whitespace, tabs and newlines included, become one space. Afterwards at most
		// one leading and one trailing space remain, so one strip at each end is enough. Example:
		// "  Hola \t mundo " becomes "Hola mundo".
		String output = original.replaceAll("\\s+", " ");

		if (output.startsWith(" ")) {
			output = output.substring(1, output.length());
			Log.d("Split", "output: " + output);

		}
		if (output.endsWith(" ")) {

			output = output.substring(0, output.length() - 1);
			Log.d("Split", "output: " + output);

		}
		return output;

	}

	public static int retrieveAttempts(NSDictionary profile, int level,
			String question_id) {

		// Obtenemos la pregunta
		int attempts = 0;

		try {
			NSDictionary temp_question = getQuestion(profile, level, question_id);

			// Se obtiene el numero de intentos:
			attempts = ((NSNumber) temp_question.objectForKey("attempts")).intValue();

		} catch (Exception ex) {

		}

		return attempts;
	}

	public static int retrieveAlmosts(NSDictionary profile, int level, String question_id) {

		// Obtenemos la pregunta
		NSDictionary temp_question = getQuestion(profile, level, question_id);

		// Se obtiene el numero de casiaciertos:
		int almostcount = ((NSNumber) temp_question.objectForKey("almosts")).intValue();

		return almostcount;
	}

	public static int retrieveUsedHints(NSDictionary profile, int level,
			String question_id) {

		// Obtenemos la pregunta
		NSDictionary temp_question = getQuestion(profile, level, question_id);

		// Se obtiene el numero de hints usados:
		int hints_used = ((NSNumber) temp_question.objectForKey("used_hints"))
				.intValue();

		return hints_used;
	}

	public static float retrieveElapsedTime(NSDictionary profile, int level,
			String question_id) {

		float time = 0;
		
		try{
			// Obtenemos la pregunta
			NSDictionary temp_question = getQuestion(profile, level, question_id);
	
			// Se obtiene el tiempo jugado:
			time = ((NSNumber) temp_question.objectForKey("elapsed_time")).floatValue();
		}catch(Exception ex){
			Log.e(TAG, "retrieveElapsedTime EXCEPCION" + ex.getStackTrace());
			
		}

		return time;
	}

	// ////////////////////////// ***************** *METHOD FOR CALCULATE THE
	// SCORE
	// ////////////////////////////*****************

	public static int calculateScore(NSDictionary profile, int level,
			String question_id, float time, String thiscorrectanswer) {
		// ################################# CALCULO DE SCORE
		// ##############################################
		// ###################################################################################

		int score = 0;
		/*
		 * Las preguntas de este juego TIENEN un score de 100, pero en caso de
		 * hacer un fallo o usar hints se le otorga puntos negativos A
		 * continuación se describe el algoritmo de calculo de la resta de ese
		 * score
		 */
		// 1st - Obtenemos la pregunta
		NSDictionary temp_question = getQuestion(profile, level, question_id);

		// A missing question yields 0 instead of throwing; createQuestion must have run for this
		// id.
		if (temp_question == null) {
			Log.e(TAG,
					"calculateScore:mQUestion no puede ser NULO!Error a revisar");
			return 0;

		}

		String correct_answer = thiscorrectanswer;

		// 2nd - Obtenemos los HINTS USED
		int hints_used = ((NSNumber) temp_question.objectForKey("used_hints"))
				.intValue();
		// 3rd - Obtenemos el numero de ALMOST hits
		int almost_count = ((NSNumber) temp_question.objectForKey("almosts"))
				.intValue();
		// 4th - Obtenemos el numero de Attempts ANTES de esta
		int attempts = ((NSNumber) temp_question.objectForKey("attempts")).intValue();
		// 5th - Obtenemos el ELAPSED TIME antes de responder
		float elapsed_time = ((NSNumber) temp_question.objectForKey("elapsed_time"))
				.floatValue();

		// This is the stored time plus the time of this attempt. Calling this after updateQuestion
		// has already added the time would count it twice.
		elapsed_time = elapsed_time + time;

		// ### CALCULO DEL SCORE

		// A - Scores FIJOS
		int fix_hints_score = HINTS_BASE_SCORE - (hints_used * HINTS_PENALIZATION);
		// Hints cost 12 each from 36, reaching 0 at three hints (HINTS_MAX_PERMITTED), and that
		// term has no clamp. Only wrong attempts cost points here, counted as attempts minus
		// almosts. For example, 3 attempts with 1 almost give 27 - 2*9 = 9. The count is read
		// before this answer is recorded, so this must run before updateQuestion adds the current
		// attempt.
		int fix_wrong_score = (WRONG_BASE_SCORE - ((attempts - almost_count) * WRONG_PENALIZATION));

		if (fix_wrong_score < 0)
			fix_wrong_score = 0;

		// Each almost costs 2, and 11 almosts (ALMOST_MAX_PERMITTED) reach 0. An almost lowers
		// this part but not fix_wrong_score.
		int fix_almost_score = (ALMOST_BASE_SCORE - (almost_count * ALMOST_PENALIZATION));

		if (fix_almost_score < 0)
			fix_almost_score = 0;

		// B - Scores VARIABLES
		float min_time_for_perfect = (correct_answer.length() * SECONDS_PER_CHARACTER)
				+ SECONDS_START_MARGIN; // BASE ERROR MARGIN
		int var_time_score = 0;

		int min_sec_for_stepdown = 18;
		// The limit grows with the answer: a 10-character answer allows 10*0.8 + 1.5 = 9.5 s for
		// the full TIME_BASE_SCORE.
		if (elapsed_time < min_time_for_perfect) {
			var_time_score = TIME_BASE_SCORE;
		} else {
			// Un punto menos por cada tramo (empezado) de 18 segundos de exceso
			int steps = (int) Math
					.ceil((elapsed_time - min_time_for_perfect) / (float) min_sec_for_stepdown);
			// Example: 30 s on a 4-letter answer gives a limit of 4.7 s and an excess of 25.3 s.
			// ceil(25.3/18) = 2 steps, so the time score is 8. More than 162 s over the limit
			// takes ten steps and reaches 0; TIME_MAX_PERMITTED 180 is ten steps of 18.
			var_time_score = TIME_BASE_SCORE - steps;

			if (var_time_score < 0)
				var_time_score = 0;

		}

		// ACUMULAMOS TODOS LOS SCORES

		score = BASE_SCORE + fix_hints_score + fix_wrong_score + fix_almost_score
				+ var_time_score;

		// With no hints, no wrong attempts, no almosts and a fast answer, the total is 5 + 36 + 27
		// + 22 + 10 = 100. That is MAX_SCORE, the value the perfects counters look for.
		return score;

	}

	public static void setCoinsToGetHintPreference(int coins_needed) {

		QuizEngineApplication app = QuizEngineApplication.getInstance();
		SharedPreferences p = app.getSharedPrefrences();

		SharedPreferences.Editor editor = p.edit();
		editor.putInt("coins_to_hint", coins_needed);
		// commit writes synchronously and returns only after the write.
		editor.commit();

	}
	
	public static void setCoinsToResolvePreference(int coins_needed) {

		QuizEngineApplication app = QuizEngineApplication.getInstance();
		SharedPreferences p = app.getSharedPrefrences();

		SharedPreferences.Editor editor = p.edit();
		editor.putInt("coins_to_resolve", coins_needed);
		editor.commit();

	}

	public static SearchLogo[] getProfileCompletedLogos(HashMap<String, String> hintsMap) {

		SearchLogo[] output = null;
		List<SearchLogo> completedlogos = new ArrayList<SearchLogo>();
		Context context = QuizEngineApplication.getInstance().getApplicationContext();

		// 1st OBTENER PROFILE
		NSDictionary mActiveProfile = ProgressHelper.getActiveProfileDict(context);

		int NUM_LEVELS = LevelsProviderHelper.getGameLevelsNumber(context
				.getContentResolver());

		// Sized by the provider's level count, so the profile must not hold more keys containing
		// "Level" than that. Keys come in allKeys order, not by level number.
		String[] levelIDs = new String[NUM_LEVELS];
		int counter = 0;

		for (String keyword : mActiveProfile.allKeys()) {

			if (keyword.contains("Level")) {
				levelIDs[counter] = keyword;
				counter++;

			}

		}

		for (int i = 0; i < NUM_LEVELS; i++) {

			// Obtenemos el level
			NSDictionary mLevel = (NSDictionary) mActiveProfile.objectForKey(levelIDs[i]);

			// Stops at the first slot not filled from the profile.
			if (mLevel == null)
				break;

			// Obtenemos el node de questions de este level...
			NSDictionary mLevelQuestions = (NSDictionary) mLevel.objectForKey("questions");

			// Obtenemos los ids de question para el FOR
			String[] questionsIDs = mLevelQuestions.allKeys();
			// Ahora el FOOR de questions

			for (int j = 0; j < mLevelQuestions.count(); j++) {

				// Del node de questions obtenemos un question

				NSDictionary mQuestion = (NSDictionary) mLevelQuestions
						.objectForKey(questionsIDs[j]);

				if (mQuestion == null)
					break;

				// Luego obtenemos el STATUS
				String status = ((NSString) mQuestion.objectForKey("status")).toString();

				if (status != null) {
					if (status.equals("correct")) {

						// Completado!!!

						// El score de la question
						int score = Integer.valueOf(mQuestion.objectForKey("score").toString());

						// The question id is passed for both of SearchLogo's first two parameters.
						String thumbnail = questionsIDs[j];
						int used_hints = 0;
						if (mQuestion.objectForKey("used_hints") != null) {
							NSNumber nsused_hints = (NSNumber) mQuestion
									.objectForKey("used_hints");

							used_hints = nsused_hints.intValue();
						}

						NSDictionary hints_root = (NSDictionary) mQuestion
								.objectForKey("hints");

						// ################ OBTENEMOS LAS PISTAS USADAS PARA QUE SE
						// MUESTREN EN LOS DETAILS
						String[] output_hints = new String[0];

						if (hints_root != null) {

							String[] hint_keys = hints_root.allKeys();

							output_hints = new String[hint_keys.length];

							output_hints = hint_keys;

						}

						// LUEGO UN NEW SEARCH LOGO
						SearchLogo slogo = new SearchLogo(context, thumbnail, thumbnail,
								score, output_hints, hintsMap);

						completedlogos.add(slogo);

					}
				}
			}
		}


		output = completedlogos.toArray(new SearchLogo[completedlogos.size()]);

		return output;

	}
	
	
	public static ArrayList<com.mivano.quizengine.adapters.AvailableAvatar> getAvailableAvatars() {
		Field fields[] = R.drawable.class.getFields();
		ArrayList<com.mivano.quizengine.adapters.AvailableAvatar> lista = new ArrayList<com.mivano.quizengine.adapters.AvailableAvatar>();
		
		int num_avatars=0;
		
		for (Field f : fields) {
			if (f.getName().startsWith("avatar_")){
				try {
					
					int resID = QuizEngineApplication.getInstance().getResources().getIdentifier(f.getName(), "drawable", QuizEngineApplication.getInstance().getPackageName());
					
					
					 // The part after "avatar_" must be an integer. A NumberFormatException is not
					 // caught and ends the whole call.
					 int num_avatar = Integer.parseInt(f.getName().substring("avatar_".length(),f.getName().length()));
					 int min_rank = 0; //Default..
					 
					 // Avatars 20–29, 30–39, 40–49 and 50–59 need the UNCOMMON, RARE, EPIC and
					 // LEGENDARY points respectively; any other number needs 0.
					 if (num_avatar >= 20 && num_avatar < 30) min_rank = Usuario.RankType.UNCOMMON.points;
					 else if (num_avatar >= 30 && num_avatar < 40) min_rank = Usuario.RankType.RARE.points;
					 else if (num_avatar >= 40 && num_avatar < 50) min_rank = Usuario.RankType.EPIC.points;
					 else if (num_avatar >= 50 && num_avatar < 60) min_rank = Usuario.RankType.LEGENDARY.points;
					 
					 
					
					
					 // getInt(null) reads the static resource id stored in the field.
					 AvailableAvatar avatar = new AvailableAvatar(f.getInt(null), min_rank, f.getName());
					 
					 lista.add(avatar);
					 
					
					 num_avatars++;
				} catch (IllegalArgumentException e) {
					// this should never happen - but...
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					// this should never happen - but...
					e.printStackTrace();
				}				
			}

		}
		
		// Ordered by AvailableAvatar's own comparison.
		Collections.sort(lista);
		return lista;
	}
	
	
	
	

}
