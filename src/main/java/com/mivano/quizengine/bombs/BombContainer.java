/*
 * Serializable holder for the list of bombed question ids that BombHelper stores in shared
 * preferences.
 */
package com.mivano.quizengine.bombs;

import java.io.Serializable;
import java.util.ArrayList;

public class BombContainer implements Serializable
{
    private static final long serialVersionUID=1L;
    
    public ArrayList<String> bombedquestions = new ArrayList<String>();
    
    public BombContainer(ArrayList<String> questions)
    {
        bombedquestions = questions;
    }
}
