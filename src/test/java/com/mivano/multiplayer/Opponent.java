package com.mivano.multiplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.sockets.MessageReader;
import com.mivano.multiplayer.sockets.MessageWriter;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.GameTestSupport;
import com.google.gson.JsonObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The second player of a match test: a player on another device, speaking the app's protocols
 * (SOAP calls as WebServicesCalls makes them, match frames written and read with the app's
 * MessageWriter / MessageReader). Also starts the stand-in game server where the app looks for it.
 */
public final class Opponent {

	/** Message types of NetworkController.MessageType. */
	public static final byte PLAYER_CONNECTED = 0, NOT_IN_MATCH = 1, MATCH_STARTED = 3, LOGO_ANSWERED = 4,
			PLAYER_FINISHED = 5, MATCH_CANCELLED = 6, REMATCH = 7, REMATCH_RESPONSE = 8, SURRENDER = 9,
			OPPONENT_SURRENDER = 10, THUNDER = 11, DISORDER = 12, DISTORT = 13, NEXT_TURN = 14;

	/** The logos of the test matches (a short match: the server makes matches of all of them). */
	public static final List<String> LOGOS = Arrays.asList("audi", "bmw", "lego");

	public final String name;
	public String token;
	private Socket socket;
	private DataOutputStream out;
	private final LinkedBlockingQueue<MessageReader> received = new LinkedBlockingQueue<MessageReader>();

	public Opponent(String name) {
		this.name = name;
	}

	/** The stand-in game server at the app's PRO_WS_URL (127.0.0.1:8090) and a free match port. */
	public static GameServer startServer() throws IOException {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// 8090 is the app's own address: wait while another test run on this machine holds it
		for (int i = 0;; i++) {
			try {
				return GameServer.start(8090, port, LOGOS);
			} catch (java.net.BindException e) {
				if (i == 300)
					throw e;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
	}

	/** Registers a player on the server and logs the app in as that player. */
	public static Usuario registerAppPlayer(String name) {
		Respuesta reply = call("register", "register_info", registerInfo(name));
		assertTrue(String.valueOf(reply), reply.getExito());
		Usuario user = WebServicesCalls.getGson().fromJson(reply.getData(), Usuario.class);
		UserManagementHelper.setUsuario(user);
		return user;
	}

	public Opponent register() {
		Respuesta reply = call("register", "register_info", registerInfo(name));
		assertTrue(String.valueOf(reply), reply.getExito());
		token = WebServicesCalls.getGson().fromJson(reply.getData(), Usuario.class).getToken();
		return this;
	}

	/** Connects to the match server as the app does and waits for NotInMatch. */
	public Opponent connect(String matchServer) throws IOException {
		String[] hostPort = matchServer.split(":");
		socket = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
		out = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);

					received.add(new MessageReader(frame));
				}
			} catch (IOException e) {
				// connection closed
			}
		}, "opponent-" + name);
		reader.setDaemon(true);
		reader.start();
		MessageWriter message = new MessageWriter();
		message.writeByte(PLAYER_CONNECTED);
		message.writeString(name);
		send(message);
		await(NOT_IN_MATCH);
		return this;
	}

	/** randomMatchRequest as the app sends it; the reply's data is the CreatingMatch. */
	public Respuesta requestRandomMatch(String matchServer) {
		JsonObject request = user();
		request.addProperty("serverURL", matchServer);
		return call("randomMatchRequest", "random_match_object", request);
	}

	public void answer(int logo, boolean correct) {
		MessageWriter message = new MessageWriter();
		message.writeByte(LOGO_ANSWERED);
		message.writeInt(logo);
		message.writeByte(correct);
		send(message);
	}

	public void send(byte type) {
		MessageWriter message = new MessageWriter();
		message.writeByte(type);
		send(message);
	}

	public void send(MessageWriter message) {
		try {
			out.writeInt(message.getData().length);
			out.write(message.getData());
			out.flush();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the app (its main looper) until a frame of the given type arrives for this player, and
	 * returns it with its type byte read; fails after a few seconds.
	 */
	public MessageReader await(byte type) {
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			MessageReader message = received.poll();
			if (message == null) {
				GameTestSupport.idle(30);
			} else if (message.readByte() == type) {
				return message;
			}
		}
		throw new AssertionError("no message " + type + " for " + name);
	}

	/** True if a frame of the given type is waiting (the ones before it are dropped). */
	public boolean got(byte type) {
		MessageReader message;
		while ((message = received.poll()) != null) {
			if (message.readByte() == type)
				return true;
		}
		return false;
	}

	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private JsonObject user() {
		JsonObject request = new JsonObject();
		request.addProperty("user_name", name);
		request.addProperty("token", token);
		return request;
	}

	private static JsonObject registerInfo(String name) {
		JsonObject request = new JsonObject();
		request.addProperty("user_name", name);
		request.addProperty("facebook_registered", false);
		request.addProperty("profile_image", "avatar_60.png");
		request.addProperty("countryISOCODE", "ES");
		request.addProperty("app_version", "1.0");
		request.addProperty("device_id", "device-" + name);
		return request;
	}

	/** One SOAP call as WebServicesCalls makes it. */
	public static Respuesta call(String operation, String property, JsonObject json) {
		SoapObject request = new SoapObject("http://localhost/public/WS/", operation);
		request.addProperty(property, json.toString());
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		try {
			new HttpTransportSE(WebServicesCalls.getWebServicesURL(), 10000)
					.call("http://localhost/public/WS.php?wsdl" + operation, envelope);
			Respuesta reply = WebServicesCalls.getGson().fromJson(envelope.getResponse().toString(), Respuesta.class);
			assertNotNull(reply);
			return reply;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
