/*
 * One test checks that launching the game runs the splash setup. It creates the quizgame.db
 * database, writes the default and backup profile plists, and makes default the active profile.
 */
package com.mivano.quizengine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.progress.ProfileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        GameTestSupport.freshDevice();
    }

    @Test
    public void splashInstallsTheQuizAndOpensTheMenuWithTheDefaultProfile() {
        MainActivity main = GameTestSupport.launch();

        assertTrue(main.getDatabasePath("quizgame.db").exists());
        // Profile plists are kept in a plists folder directly under the app's data directory, not
        // in its files directory.
        assertTrue(new File("/data/data/" + main.getPackageName() + "/plists/default.plist").exists());
        assertTrue(new File("/data/data/" + main.getPackageName() + "/plists/backup.plist").exists());
        assertEquals("default", ProfileHelper.getActiveProfileFromSharedPreferences());
    }
}
