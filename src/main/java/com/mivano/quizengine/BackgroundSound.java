/*
 * Plays a looping background track on an AsyncTask and chooses the track as activities resume.
 * onResume compares the resumed activity's simple class name with the one it recorded on the
 * previous call. Moving into QuestionActivity swaps to the gameplay track, and moving out of it
 * swaps back to the menu track. Any other resume starts the menu track only when nothing is
 * playing. The current instance is kept in QuizEngineApplication.backSound, and each swap builds a
 * new instance because stop() latches the stopped flag.
 */
package com.mivano.quizengine;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.mivano.quizengine.utils.SoundHelper;

public class BackgroundSound extends AsyncTask<Void, Void, Void> {
	
	Context context;
	public MediaPlayer player;
	
	private int musicId;
	
	/**
	 * Set by stop() under the instance lock and never cleared, so a player that doInBackground
	 * finishes creating afterwards is released instead of started.
	 */
	private boolean stopped;
	
	/*NOMBRE DE ACTIVIDAD CONCRETA, SI TIENE UNA PANTALLA CON MUSICA EXAGERADA
	SE AÑADE EL NOMBRE AQUI */
	private static String NOMBRE_ACTIVIDAD_MUSICA_ESPECIAL = "QuestionActivity";
	
	/**
	 * Simple class name seen by the last onResume call; it starts empty, so the first call has no
	 * previous activity to match.
	 */
	public static String previousActivity = "";
 
    public BackgroundSound(Context context, int musicId) {
        this.context = context;
        this.musicId = musicId;
    } 
    
	public void stop() {
		synchronized (this) {
			stopped = true;
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
		}
	}
    
    @Override
    protected Void doInBackground(Void... params) {
    	// Created before taking the lock; the stopped check below releases it if stop() ran while
    	// the resource was loading.
    	MediaPlayer created = MediaPlayer.create(context, musicId);
    	synchronized (this) {
    		if (stopped) {
    			created.release();
    			return null;
    		}
    		player = created;
			player.setLooping(true); // Set looping
			player.setVolume(1.0f, 1.0f);
			player.start();
    	}
        return null;
    }
    
    public static void onResume(Activity activity, Context ctxt){
		
		String currentClass = activity.getClass().getSimpleName();
		
		//SI NO ESTAMOS TRANSICIONANDO
		//DE ALGUNA ACTIVIDAD NORMAL A LA ESPECIAL O VICEVERSA
		
		if (!previousActivity.equals(currentClass) && currentClass.equals(NOMBRE_ACTIVIDAD_MUSICA_ESPECIAL)){

        	if (QuizEngineApplication.backSound != null)
        	{
        		QuizEngineApplication.backSound.stop();
        		QuizEngineApplication.backSound = null;
        	}
        	
            if (QuizEngineApplication.backSound == null)	
            {
            	//SI ESTA ACTIVADA LA MUSICA...
            	if(SoundHelper.getBackgroundMusicPreference())
            	{
            		QuizEngineApplication.backSound = new BackgroundSound(ctxt, R.raw.gameplay);
                    QuizEngineApplication.backSound.execute();
            	}
                
            }
        	
			
		}
		else if ((previousActivity.equals(NOMBRE_ACTIVIDAD_MUSICA_ESPECIAL)
					&& !currentClass.equals(NOMBRE_ACTIVIDAD_MUSICA_ESPECIAL))){
			
			if (QuizEngineApplication.backSound != null)
        	{
        		QuizEngineApplication.backSound.stop();
        		QuizEngineApplication.backSound = null;
        	}
        	
            if (QuizEngineApplication.backSound == null)	
            {
            	//SI ESTA ACTIVADA LA MUSICA...
            	if(SoundHelper.getBackgroundMusicPreference())
            	{
			    	QuizEngineApplication.backSound = new BackgroundSound(activity.getApplicationContext(), R.raw.menu);
	                QuizEngineApplication.backSound.execute();
            	}
            		
            }
			
		}
		else{ //TODAS LAS DEMAS ACTIVITIES COMUNES
			if (QuizEngineApplication.backSound == null)	
            {
            	//SI ESTA ACTIVADA LA MUSICA...
            	if(SoundHelper.getBackgroundMusicPreference())
            	{
            		QuizEngineApplication.backSound = new BackgroundSound(activity.getApplicationContext(), R.raw.menu);
                    QuizEngineApplication.backSound.execute();
            	}
            		
            }
		}
		
		// Recorded after the branches so the next call can tell whether it is entering or leaving
		// QuestionActivity; a repeated resume of QuestionActivity falls to the last branch.
		previousActivity = currentClass;
		
		
		
	}

}
