/*
 * Plain row model for the profile list: a name, the correct-answer count kept as text, and an
 * active flag that ProfileArrayAdapter tests for 1 or 0.
 */
package com.mivano.quizengine.progress;

public class Profile
{
    public String profileName;
    public String correctAnswers;
    public int active;
    
    public Profile(){};
    
    public Profile(String profileName, String correctAnswers, int active)
    {
        super();
        this.profileName = profileName;
        this.correctAnswers = correctAnswers;
        this.active = active;
    }
}
