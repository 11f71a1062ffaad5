/*
 * Checks how the app's Gson reads server replies. An error_code sent as a string maps to a
 * Respuesta.ErrorCodeType, and a creation date in epoch milliseconds survives JsonDateSerializer
 * and JsonDateDeserializer. Each test parses a literal reply, so no server is needed.
 */
package com.mivano.multiplayer.webservices;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.multiplayer.webservices.objects.Respuesta;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceJsonTest {

	@Test
	public void errorCodeSentAsNumericStringIsRead() {
		// The code arrives as the string "8" and still has to map to the recoverable
		// already-registered code.
		Respuesta respuesta = WebServicesCalls.getGson().fromJson(
				"{\"exito\":false,\"explicacion_error\":\"recoverable\",\"error_code\":\"8\",\"data\":\"\"}", Respuesta.class);

		assertEquals(Respuesta.ErrorCodeType.ERROR_CODE_USER_PREVIOUSLY_REGISTERED_RECOVERABLE, respuesta.getErrorCode());
	}

	@Test
	public void emptyNumberReadsAsZero() {
		// An empty error_code reads as 0, which maps to the database connection error.
		Respuesta respuesta = WebServicesCalls.getGson().fromJson(
				"{\"exito\":false,\"explicacion_error\":\"db\",\"error_code\":\"\",\"data\":\"\"}", Respuesta.class);

		assertEquals(Respuesta.ErrorCodeType.ERROR_CODE_BD_CONNECTION, respuesta.getErrorCode());
	}

	/**
	 * The match comes from the web service, goes on the socket as NetworkController.sendStartMatch
	 * writes it and is read back as the MatchStarted reader reads it.
	 */
	@Test
	public void matchDateSurvivesTheSocket() {
		// creation_date is epoch milliseconds, the form the app's Gson reads here.
		String fromServer = "{\"_id\":\"m1\",\"tokenmatch\":\"tk\",\"creation_date\":1700000000123,"
				+ "\"logos\":[\"ZQ_1\"],\"seconds_turn\":10,\"active\":true,\"is_random\":true}";
		CreatingMatch match = WebServicesCalls.getGson().fromJson(fromServer, CreatingMatch.class);

		// The writer and reader each register only their own date adapter, like the sending and
		// receiving ends of the socket.
		Gson writer = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer()).create();
		Gson reader = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
		CreatingMatch received = reader.fromJson(writer.toJson(match), CreatingMatch.class);

		// The first check pins the parse of the reply; the second shows the round trip loses no
		// milliseconds.
		assertEquals(new Date(1700000000123L), match.getCreationDate());
		assertEquals(match.getCreationDate(), received.getCreationDate());
	}
}
