/*
 * Checks that play reports achievements and a leaderboard score through AmazonGamesClient, whose
 * RECORDED list keeps each call as a string. It also checks that a Kiip reward adds coins. Each
 * test clears RECORDED after freshDevice and compares only the calls its own steps made. The last
 * test writes total_score into the active profile directly and calls GameCircleHelper once per
 * score. This shows which achievement each score range sends.
 */
package com.mivano.quizengine.social;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.amazon.ags.api.AmazonGamesClient;
import com.dd.plist.NSDictionary;
import com.mivano.gamecirclehelpers.GameCircleHelper;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.ui.OptionsActivity;
import com.mivano.quizengine.ui.QuestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.kiip.sdk.Kiip;

/**
 * Achievements and the leaderboard on GameCircle, and Kiip rewards, then
 * the rule that names a score's achievement.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameTestSupport.freshDevice();
        // RECORDED is static and keeps its entries across tests, so it is emptied here.
        AmazonGamesClient.RECORDED.clear();
    }

    /** Answers and a finished level unlock achievements; Options shows them and the leaderboard. */
    @Test
    public void playUnlocksAchievementsAndOptionsShowsThemAndTheLeaderboard() {
        Screens screens = new Screens();
        screens.openLevel1(GameTestSupport.launch());
        // Answers the first four logos of level 1 correctly, going back to the grid after each
        // one.
        for (String logo : new String[] {"adidas", "audi", "bmw", "ferrari"}) {
            Screens.answer(screens.openLogo(logo), logo);
            screens.backToGrid();
        }
        // Each achievement is reported as progress 100.0, the form these checks match.
        assertTrue(AmazonGamesClient.RECORDED.contains("updateProgress com_mivano_oneHit 100.0"));
        assertTrue(AmazonGamesClient.RECORDED.contains("updateProgress com_mivano_1perfect 100.0"));
        assertTrue(AmazonGamesClient.RECORDED.contains("updateProgress com_mivano_RushLevel1 100.0"));

        OptionsActivity options = Screens.options(GameTestSupport.launch());
        // Cleared after launching, so only the two Options buttons' calls are compared below.
        AmazonGamesClient.RECORDED.clear();
        options.findViewById(R.id.options_activity_social_achievements).performClick();
        shadowOf(getMainLooper()).idle();
        options.findViewById(R.id.options_activity_social_ladder).performClick();
        shadowOf(getMainLooper()).idle();
        // The achievements button records one overlay call. The ladder button shows the
        // leaderboard and submits 400, the total score reached by the four answers.
        assertEquals(Arrays.asList("showAchievementsOverlay", "showLeaderboardOverlay leaderboard-placeholder",
                "submitScore leaderboard-placeholder 400"), AmazonGamesClient.RECORDED);
    }

    /** A perfect answer saves its Kiip moment; the reward claimed for it adds its coins. */
    @Test
    public void aPerfectAnswerSavesAKiipMomentWhoseRewardAddsCoins() {
        QuestionActivity question = Screens.logo(GameTestSupport.launch(), "adidas");
        Screens.answer(question, "adidas");
        // One perfect answer of "adidas" gives 7 coins.
        assertEquals("7", Screens.coinsShown(question));

        // Redeeming the saved moment for 25 coins returns true. The coins rise from 7 to 32.
        assertTrue(Kiip.getInstance().redeem("com.mivano.logosquiz.perfects_in_a_row_1", 25));
        shadowOf(getMainLooper()).idle();

        assertEquals("+ 25", Screens.coinsToast());
        assertEquals("32", Screens.coinsShown(question));
    }

    // ----------------------------------------------------------------------------------------
    // Rules

    /** A correct answer sends the achievement of the score's range: 50000, 70000 and 90000 each their own. */
    @Test
    public void aScoreSendsTheAchievementOfItsRange() {
        MainActivity main = GameTestSupport.launch();
        // The active profile is changed in place, so each call below sees the score set just
        // before it.
        NSDictionary profile = ProgressHelper.getActiveProfileDict(context);
        for (int score : new int[] {49999, 50000, 69999, 70000, 89999, 90000}) {
            profile.put("total_score", score);
            GameCircleHelper.doGameCircleAction(main, profile, GameCircleHelper.CORRECT_ANSWER, null);
            shadowOf(getMainLooper()).idle();
        }
        List<String> sent = new ArrayList<String>();
        for (String call : AmazonGamesClient.RECORDED) {
            // Strips the prefix and the " 100.0" suffix, leaving only the achievement names.
            sent.add(call.replace("updateProgress com_mivano_", "").replace(" 100.0", ""));
        }
        // 49999 sends 30000Points, 50000 and 69999 send 50000Points, 70000 and 89999 send
        // 70000Points, and 90000 sends 90000Points. Each range therefore starts at its lower
        // bound, inclusive. Each score sends exactly one call, so six scores give six entries.
        assertEquals(Arrays.asList("30000Points", "50000Points", "50000Points", "70000Points", "70000Points",
                "90000Points"), sent);
    }
}
