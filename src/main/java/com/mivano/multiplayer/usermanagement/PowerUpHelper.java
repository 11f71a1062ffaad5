/*
 * Describes power-ups and the rating thresholds that unlock them and extra slots, maps types to
 * localized names and descriptions, and stores which power-ups the player selected. Selection
 * flags live in the "UserPreferences" preferences, keyed by each type's name field.
 * setSelectedPowerUp writes those flags and getPreviouslySelectedPowerUps reads them back.
 * getPowerUpUnlocked compares a rating change against each type's rank_points in declaration
 * order.
 */
package com.mivano.multiplayer.usermanagement;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;

import java.util.HashMap;

public class PowerUpHelper {
	/**
	 * rank_points is the rating at which a type unlocks; Bomb, Thunder and Lock have 0. name
	 * doubles as the preferences key, so renaming a value changes where its selection is stored.
	 */
	public enum PowerUpType{
		Bomb("Bomb",0,R.drawable.power_up_bomb),
		Thunder("Thunder",0,R.drawable.power_up_thunder),
		Distort("Distort",1250,R.drawable.power_up_distorsion),
		Disorder("Disorder",1550,R.drawable.power_up_disorder),
		MultipleChoice("MultipleChoice",1850,R.drawable.power_up_mchoice),
		Shield("Shield",2000,R.drawable.power_up_shield),
		Lock("Lock",0,R.drawable.powerup_locked);
		
		public String name;
		public int rank_points;
		public int resourceId;
		PowerUpType(String val, int rankPoints, int resourceId){
			name = val;
			this.rank_points = rankPoints;
			this.resourceId=resourceId;
		}
	}
	/**
	 * The constructor takes rank first and holes second, so each constant lists its threshold
	 * first.
	 */
	public enum HolePowerUpType{
		OneHole(0,1),
		TwoHole(1350,1),
		ThreeHole(1650,1),
		FourHole(2000,1);
		public int holes;
		public int rank;
		HolePowerUpType(int rank, int holes){
			this.rank=rank;
			this.holes=holes;
		}
	}
	/**
	 * Each rank is the max rating that opens that many slots, as the selector's slot clicks read
	 * it: below 1350 OneHole, from 1350 TwoHole, from 1650 ThreeHole, from 2000 FourHole.
	 */
	public static HolePowerUpType getHolePowerUpType(int maxRating){
		HolePowerUpType devolver;
		// Thresholds are checked from the highest down, so the first match is the largest. For
		// example, 1700 fails FourHole (2000) and passes ThreeHole (1650).
		if (maxRating>=HolePowerUpType.FourHole.rank){
			devolver = HolePowerUpType.FourHole;
		}else if (maxRating>=HolePowerUpType.ThreeHole.rank){
			devolver = HolePowerUpType.ThreeHole;
		}else if (maxRating>=HolePowerUpType.TwoHole.rank){
			devolver = HolePowerUpType.TwoHole;
		}else{
			devolver = HolePowerUpType.OneHole;
		}
		return devolver;
	}
	/**
	 * Returns only the first type in declaration order whose rank_points lies in (old_rating,
	 * new_rating], or null if none does. From 1200 to 1300, Bomb and Thunder fail old_rating < 0
	 * and Distort (1250) is returned. From 1200 to 1900 Distort is still returned, although
	 * Disorder and MultipleChoice were also crossed.
	 */
	public static PowerUpType getPowerUpUnlocked(int old_rating,int new_rating){
		for (PowerUpType powerUp : PowerUpType.values()){
			if (new_rating >= powerUp.rank_points && old_rating < powerUp.rank_points){
				return powerUp;
			}
		}
		return null;
	}
	
	
	/**
	 * Shield, Lock and null fall through to the empty string; each lookup reads the string
	 * resources through the application context.
	 */
	public static String getPowerUpName(PowerUpType powerup){
		return powerup==PowerUpType.Bomb?
				QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_bomb):
				powerup==PowerUpType.Disorder?
						QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_disorder):
							powerup==PowerUpType.Distort?
									QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_distort):
										powerup==PowerUpType.MultipleChoice?
												QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_mch):
											powerup==PowerUpType.Thunder?
													QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_thunder):
														"";
	}
	/**
	 * Uses the same chain as getPowerUpName, over the description strings, with the same
	 * empty-string fallback.
	 */
	public static String getPowerUpDesc(PowerUpType powerup){
		return powerup==PowerUpType.Bomb?
				QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_bomb_desc):
				powerup==PowerUpType.Disorder?
						QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_disorder_desc):
							powerup==PowerUpType.Distort?
									QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_distort_desc):
										powerup==PowerUpType.MultipleChoice?
												QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_mch_desc):
											powerup==PowerUpType.Thunder?
													QuizEngineApplication.getInstance().getApplicationContext().getResources().getString(R.string.powerup_thunder_desc):
														"";
	}
	
	
	//Power Ups Preferences methods
	public static HashMap<PowerUpType,Boolean> getPreviouslySelectedPowerUps(){
		// Lock is not included, and a type that was never written reads as false.
		HashMap<PowerUpType,Boolean> devolver = new HashMap<PowerUpType,Boolean>();
		SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
		devolver.put(PowerUpType.Bomb, prefs.getBoolean(PowerUpType.Bomb.name, false));
		devolver.put(PowerUpType.Disorder, prefs.getBoolean(PowerUpType.Disorder.name, false));
		devolver.put(PowerUpType.Distort, prefs.getBoolean(PowerUpType.Distort.name, false));
		devolver.put(PowerUpType.MultipleChoice, prefs.getBoolean(PowerUpType.MultipleChoice.name, false));
		devolver.put(PowerUpType.Shield, prefs.getBoolean(PowerUpType.Shield.name, false));
		devolver.put(PowerUpType.Thunder, prefs.getBoolean(PowerUpType.Thunder.name, false));
		return devolver;
	}
	
	/**
	 * Commits synchronously under tipo.name, the same key getPreviouslySelectedPowerUps reads.
	 */
	public static void setSelectedPowerUp(PowerUpType tipo, boolean selected){
		SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(tipo.name, selected);
		editor.commit();
	}
	
	
	
	
	
}
