/*
 * Drives the account screens end to end under Robolectric against a GameServer that setUp creates
 * fresh and tearDown releases, with its stored name, token and e-mail read back through
 * UserManagementHelper. Each test either starts at the main menu, which reaches Landing through a
 * Lobby that finishes at once, or opens Landing or RegisterWithFacebook directly. Other accounts
 * are made first with AccountSteps.OtherPhone, so that names, e-mails and Facebook ids are already
 * taken on the server. Background work is awaited by polling with a time limit: dialogs replacing
 * dialogs, activities being started, or a dialog closing.
 */
package com.mivano.multiplayer.ui;

import static com.mivano.multiplayer.ui.AccountSteps.type;
import static com.mivano.multiplayer.ui.AccountSteps.waitFor;
import static com.mivano.multiplayer.ui.AccountSteps.waitForDialog;
import static com.mivano.multiplayer.ui.AccountSteps.waitForNextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.UpdateUserInfolnterface;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.ui.MainActivity;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Server the app talks to in each test; the recovery tests read the codes it mails from its
     * outbox instead of a real mailbox.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountSteps.freshDeviceAndServer();
    }

    @After
    public void tearDown() {
        AccountSteps.tearDown(server);
    }

    /** The main menu's Multiplayer button, with nobody registered on this phone: Landing. */
    private Landing openLanding() {
        MainActivity main = GameTestSupport.launch();
        main.findViewById(R.id.main_activity_multiplayer_button).performClick();
        // Following the main menu's started intent gives the Lobby, which must finish because
        // nobody is registered; its own next started intent is then Landing.
        Lobby lobby = AccountSteps.follow(main);
        assertTrue("nobody is registered: the Lobby sends the player on", lobby.isFinishing());
        return AccountSteps.follow(lobby);
    }

    /** A user name from Landing, then the recovery e-mail dialog, then the Lobby. */
    @Test
    public void registerFromLandingWithRecoveryEmailOpensTheLobby() {
        Landing landing = openLanding();

        type((EditText) landing.findViewById(R.id.landing_username), "Alice");
        landing.findViewById(R.id.landing_create_user).performClick();

        // The progress dialog shown by the create-user click; waitForDialog waits for the dialog
        // that follows it, here the recovery e-mail dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        Dialog emailDialog = waitForDialog(progress, 10000);
        // Name and token are stored as soon as the server answers, before the e-mail is entered.
        assertEquals("Alice", UserManagementHelper.getUserName());
        assertFalse(UserManagementHelper.getToken().isEmpty());
        type((EditText) emailDialog.findViewById(R.id.email), "alice@example.com");
        emailDialog.findViewById(R.id.resolve_accept_button).performClick();

        Intent lobby = waitForNextStarted(landing, 10000);
        assertEquals(Lobby.class.getName(), lobby.getComponent().getClassName());
        // The Lobby intent was already taken at the previous step, so a second start would show up
        // here.
        assertNull("the Lobby opens once", shadowOf(landing).getNextStartedActivity());
        assertTrue(landing.isFinishing());
        // the e-mail the server keeps comes back in its answer
        assertEquals("alice@example.com", UserManagementHelper.getEmail());
        // The user id is the lower-cased name the player typed.
        assertEquals("alice", UserManagementHelper.getUserId());
    }

    /** With Facebook: the profile's first name is offered, the account is kept with its picture. */
    @Test
    public void registerWithFacebookOpensTheLobby() {
        // Profile with first name "Dana" and a picture address; the name dialog must offer that
        // first name and the account must keep that picture.
        SimpleFacebook.setProfile(new Profile("fb-dana", "Dana Scott", "Dana", "http://127.0.0.1:8090/pictures/dana.png", true));
        Landing landing = openLanding();

        landing.findViewById(R.id.landing_connect_fb).performClick();
        RegisterWithFacebook facebook = AccountSteps.follow(landing);
        Dialog nameDialog = AccountSteps.waitForDialogWith(R.id.recoveremail_title, 5000);
        assertEquals("Dana", ((TextView) nameDialog.findViewById(R.id.email)).getText().toString());
        nameDialog.findViewById(R.id.resolve_accept_button).performClick();

        assertEquals(Lobby.class.getName(), waitForNextStarted(facebook, 10000).getComponent().getClassName());
        assertEquals("Dana", UserManagementHelper.getUserName());
        assertTrue(UserManagementHelper.getFacebookRegistered());
        assertEquals("http://127.0.0.1:8090/pictures/dana.png", UserManagementHelper.getProfileImage());

        // the recovery e-mail that the set-email dialog asks a Facebook player for is kept
        AccountSteps.enterLobby().ChangeOrAddEmail(new UpdateUserInfolnterface() {
            public void updateUserInfoCallback(Respuesta respuesta) {
            }
            public void dismissDialog() {
            }
        });
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        type((EditText) emailDialog.findViewById(R.id.email), "dana@example.com");
        emailDialog.findViewById(R.id.resolve_accept_button).performClick();
        // The stored e-mail is read only once the dialog has closed after the server's answer.
        waitFor("the e-mail update", 10000, () -> !emailDialog.isShowing());
        assertEquals("dana@example.com", UserManagementHelper.getEmail());
    }

    /** A name registered with an e-mail is recovered with the code mailed to it. */
    @Test
    public void recoverARegisteredNameWithTheMailedCode() throws Exception {
        // A second device already holds "Carol" with an e-mail, so typing that name on this phone
        // leads to recovery, not to a new account.
        AccountSteps.OtherPhone carolsOldPhone = AccountSteps.OtherPhone.register("Carol", "old-phone");
        carolsOldPhone.setEmail("carol@example.com");
        Landing landing = openLanding();

        type((EditText) landing.findViewById(R.id.landing_username), "Carol");
        landing.findViewById(R.id.landing_create_user).performClick();
        // The first dialog after the progress dialog offers recovery; accepting it asks the server
        // to mail a code and switches the same dialog to its code step.
        Dialog recover = waitForDialog(ShadowDialog.getLatestDialog(), 10000);
        recover.findViewById(R.id.resolve_accept_button).performClick();
        waitFor("the code step", 10000, () -> recover.findViewById(R.id.input_code).isShown());
        assertEquals(landing.getString(R.string.dialog_user_previously_registered_enter_code),
                ((TextView) recover.findViewById(R.id.resolve_title)).getText().toString());

        // The code is taken from the server's outbox for "Carol", which makes this the one correct
        // code.
        type((EditText) recover.findViewById(R.id.input_code), server.getOutbox().lastRecoveryCode("Carol"));
        recover.findViewById(R.id.resolve_accept_button).performClick();

        assertEquals(Lobby.class.getName(), waitForNextStarted(landing, 10000).getComponent().getClassName());
        assertEquals("Carol", UserManagementHelper.getUserName());
        assertEquals("carol@example.com", UserManagementHelper.getEmail());
        // Once Carol signs in here, the old phone's getFriends call is answered with error_code 2
        // instead of data.
        assertEquals("the old phone's session ended on the server", 2,
                carolsOldPhone.call("getFriends", "user_object", new JsonObject()).get("error_code").getAsInt());
    }

    /**
     * Landing's rules: a name under 4 characters is refused on the field without a request; a
     * taken name (any case) says so and lets the player edit it; a wrong recovery code is refused
     * and nothing is stored.
     */
    @Test
    public void landingRefusesShortTakenAndWronglyRecoveredNames() throws Exception {
        // "Bobby" is taken with no e-mail and "Lena" is taken with one, so they lead to the two
        // different refusal paths checked below.
        AccountSteps.OtherPhone.register("Bobby", null);
        AccountSteps.OtherPhone.register("Lena", null).setEmail("lena@example.com");
        Landing landing = AccountSteps.open(new Intent(RuntimeEnvironment.getApplication(), Landing.class));
        EditText name = (EditText) landing.findViewById(R.id.landing_username);

        // Three characters, one short of the four-character minimum, so the field itself shows the
        // error.
        type(name, "abc");
        landing.findViewById(R.id.landing_create_user).performClick();
        assertEquals("Username must be 4 length", name.getError().toString());
        // No progress dialog has appeared, which is how the test shows that nothing was sent to
        // the server.
        assertNull("no request is sent", ShadowDialog.getLatestDialog());

        // Lower-case version of the taken "Bobby", so the refusal must not depend on case.
        type(name, "bobby");
        landing.findViewById(R.id.landing_create_user).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the server's answer", 10000, () -> !progress.isShowing());
        assertEquals("User previously registered. Try another username", ShadowToast.getTextOfLatestToast());
        // The field stays enabled, so the player can edit the name and try again.
        assertTrue(name.isEnabled());
        assertFalse(UserManagementHelper.isLoggued());

        type(name, "Lena");
        landing.findViewById(R.id.landing_create_user).performClick();
        Dialog recover = waitForDialog(ShadowDialog.getLatestDialog(), 10000);
        recover.findViewById(R.id.resolve_accept_button).performClick();
        waitFor("the code step", 10000, () -> recover.findViewById(R.id.input_code).isShown());
        String code = server.getOutbox().lastRecoveryCode("Lena");
        // Chooses a code that differs from the mailed one: if the mailed code is 123456 the test
        // types 654321, and otherwise it types 123456.
        type((EditText) recover.findViewById(R.id.input_code), code.equals("123456") ? "654321" : "123456");
        recover.findViewById(R.id.resolve_accept_button).performClick();
        // The dialog that follows the recovery dialog carries the refusal text; the user stays
        // logged out and no activity is started.
        Dialog invalid = waitForDialog(recover, 10000);
        assertTrue(AccountSteps.texts(invalid.getWindow().getDecorView()).contains("Recovery code is invalid"));
        assertFalse(UserManagementHelper.isLoggued());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    /** After registering, an e-mail another player uses is refused (error 7) and the dialog stays for another. */
    @Test
    public void landingRefusesAnEmailInUse() throws Exception {
        // Lena's address is stored in lower case; the test types it with an upper-case local part
        // to show that an address in use is refused whatever its case.
        AccountSteps.OtherPhone.register("Lena", null).setEmail("lena@example.com");
        Landing landing = AccountSteps.open(new Intent(RuntimeEnvironment.getApplication(), Landing.class));
        type((EditText) landing.findViewById(R.id.landing_username), "Nina");
        landing.findViewById(R.id.landing_create_user).performClick();
        // Waits for the first dialog that has an e-mail field, which appears once "Nina" has been
        // registered.
        Dialog emailDialog = AccountSteps.waitForDialogWith(R.id.email, 10000);

        type((EditText) emailDialog.findViewById(R.id.email), "LENA@example.com");
        emailDialog.findViewById(R.id.resolve_accept_button).performClick();
        // The progress dialog shown while the e-mail is sent; it must be closed by the time the
        // refusal dialog follows it.
        Dialog hud = ShadowDialog.getLatestDialog();
        Dialog refused = waitForDialog(hud, 10000);
        assertTrue(AccountSteps.texts(refused.getWindow().getDecorView()).contains("Email is being used by another user"));
        assertFalse("the wait is over", hud.isShowing());
        assertTrue(emailDialog.isShowing());
        // The stored e-mail stays empty, and the e-mail dialog stays open for another address.
        assertEquals("", UserManagementHelper.getEmail());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    /**
     * With Facebook, an account registered under another name comes back in the name dialog,
     * locked (error 12); accepting it signs that account in.
     */
    @Test
    public void facebookAccountWithAnotherNameIsOfferedLocked() throws Exception {
        // The third argument ties "Mona" to Facebook id "fb-mona", the same id as the profile
        // below, whose first name "Monica" differs from the account's name.
        AccountSteps.OtherPhone.register("Mona", "mona-phone", "fb-mona");
        SimpleFacebook.setProfile(new Profile("fb-mona", "Monica Ray", "Monica", "http://127.0.0.1:8090/pictures/mona.png", true));
        RegisterWithFacebook facebook = AccountSteps.open(new Intent(RuntimeEnvironment.getApplication(), RegisterWithFacebook.class));

        // The first name dialog offers the profile's name; accepting it makes the server report
        // that the Facebook id already has an account.
        Dialog nameDialog = AccountSteps.waitForDialogWith(R.id.recoveremail_title, 5000);
        nameDialog.findViewById(R.id.resolve_accept_button).performClick();
        // Waits for a different dialog object that has the name dialog's title, because the first
        // dialog is replaced rather than updated.
        waitFor("the name dialog again", 10000, () -> ShadowDialog.getLatestDialog() != nameDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.recoveremail_title) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        TextView lockedName = (TextView) again.findViewById(R.id.email);
        assertEquals("Mona", lockedName.getText().toString());
        // The old account's name is shown but cannot be edited; accepting it signs in as "Mona",
        // not as a new user.
        assertFalse(lockedName.isEnabled());
        assertEquals(facebook.getString(R.string.dialog_set_username_prev_registered),
                ((TextView) again.findViewById(R.id.recoveremail_subtitle)).getText().toString());

        again.findViewById(R.id.resolve_accept_button).performClick();
        assertEquals(Lobby.class.getName(), waitForNextStarted(facebook, 10000).getComponent().getClassName());
        assertEquals("Mona", UserManagementHelper.getUserName());
    }
}
