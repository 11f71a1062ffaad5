/*
 * Tracks which question ids are bombed, keeping one static BombContainer cached in memory and a
 * copy in the application's shared preferences under BOMB_TAG. The first query or update loads the
 * cache through parseBombContainer. That falls back to inicializarBombContainer when nothing is
 * stored or the stored string can't be read back. Every update rewrites the whole encoded
 * container, not just the new id.
 */
package com.mivano.quizengine.bombs;

import android.content.SharedPreferences;

import com.mivano.quizengine.QuizEngineApplication;

import java.io.IOException;
import java.util.ArrayList;

public class BombHelper
{
    public static final String BOMB_TAG="BOMBED_QUESTIONS";
    
    /**
     * Null until first loaded; both isQuestionBombed and setQuestionBombed load it lazily before
     * touching the list.
     */
    public static BombContainer questions_bombed;
    
    
    public static boolean isQuestionBombed(String question_id)
    {
        if(questions_bombed == null)
            parseBombContainer();
        
        return (questions_bombed.bombedquestions.contains(question_id));    
    }
    
    public static void setQuestionBombed(String question_id)
    {
        if(questions_bombed == null)
            parseBombContainer();
        
        // There is no duplicate check, so marking the same id twice stores it twice.
        questions_bombed.bombedquestions.add(question_id);
        
        QuizEngineApplication app = QuizEngineApplication.getInstance();
        SharedPreferences p = app.getSharedPrefrences();
        SharedPreferences.Editor editor = p.edit();
        try 
        {
            editor.putString(BOMB_TAG, Base64Coder.toString(questions_bombed));
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }   
        // Commit still runs if encoding threw; since nothing was put, the earlier stored string
        // stays while the in-memory list already holds the new id.
        editor.commit();
    }
    
    public static void parseBombContainer()
    {
        //Si las preferencias no existen, las inicializO
        QuizEngineApplication app = QuizEngineApplication.getInstance();
        SharedPreferences p = app.getSharedPrefrences();
        String bombcontainer = p.getString(BOMB_TAG, "");
        if(bombcontainer.equals(""))
            inicializarBombContainer();
        else
        {
            try 
            {
                questions_bombed = (BombContainer) Base64Coder.fromString(bombcontainer);
            } 
            catch (Exception e)
            {
                // An unreadable stored value is replaced by an empty container, which is also
                // written back over it in preferences.
                inicializarBombContainer();
                e.printStackTrace();
            }
        }
    }
    
    public static void inicializarBombContainer()
    {
        QuizEngineApplication app = QuizEngineApplication.getInstance();
        SharedPreferences p = app.getSharedPrefrences();
        questions_bombed = new BombContainer(new ArrayList<String>());
        SharedPreferences.Editor editor = p.edit();
        try 
        {
            editor.putString(BOMB_TAG, Base64Coder.toString(questions_bombed));
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }   
        editor.commit();
    }
}
