/*
 * Runs the app's RegisterTask and CheckCredentialsTask on the test thread against a GameServer
 * created per test. A registered user's token and the match server address come back through one
 * shared listener. AccountSteps.Replies collects the callbacks, and await returns the Respuesta
 * stored under a given callback name. Registration's user is stored with
 * UserManagementHelper.setUsuario before the second request, which is built from the device id and
 * fixed fields.
 */
package com.mivano.multiplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.WebServiceInterface;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.CheckCredentialsObject;
import com.mivano.multiplayer.webservices.objects.CheckCredentialsResponse;
import com.mivano.multiplayer.webservices.objects.RegisterInfo;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

/**
 * The app's own web service tasks against the stand-in game server at PRO_WS_URL: a user name
 * is registered, then its credentials are checked and the match server is handed out.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesRoundTripTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountSteps.freshDeviceAndServer();
    }

    @After
    public void tearDown() {
        AccountSteps.tearDown(server);
    }

    @Test
    public void registerThenCheckCredentials() {
        AccountSteps.Replies replies = new AccountSteps.Replies();
        // The tasks take only a weak reference, and the local replies variable keeps the listener
        // reachable for the whole test.
        WeakReference<WebServiceInterface> listener = new WeakReference<WebServiceInterface>(replies);

        // Calling run() directly runs the task on the test thread instead of handing it to a
        // background executor.
        new WebServicesCalls.RegisterTask(listener, new RegisterInfo("Zoe", false, "facebookID", "1.0", "ES",
                "avatar_60.png", UserManagementHelper.getDeviceId())).run();
        Respuesta registered = replies.await("registerCallback");
        assertTrue(registered.getExito());
        // data holds the user as a JSON string, parsed with the app's own Gson so field names map
        // as the app maps them.
        Usuario usuario = WebServicesCalls.getGson().fromJson(registered.getData(), Usuario.class);
        assertEquals("Zoe", usuario.getUserName());
        assertFalse(usuario.getToken().isEmpty());
        UserManagementHelper.setUsuario(usuario);

        new WebServicesCalls.CheckCredentialsTask(listener,
                new CheckCredentialsObject(true, UserManagementHelper.getDeviceId(), "ES", "1.0")).run();
        Respuesta checked = replies.await("checkCredentialsCallback");
        assertTrue(checked.getExito());
        CheckCredentialsResponse credentials = WebServicesCalls.getGson().fromJson(checked.getData(), CheckCredentialsResponse.class);
        assertEquals("Zoe", credentials.getUsuario().getUserName());
        // The same token comes back, so checking credentials keeps the registered session instead
        // of issuing a new one.
        assertEquals(usuario.getToken(), credentials.getUsuario().getToken());
        // The match server address the server hands out travels in servidor.
        assertEquals(server.getMatchServerAddress(), credentials.getServidor());
    }
}
