// Stand-in for the game's servers (not rebuilt): the TCP match server NetworkController connects to.
package com.mivano.gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Frames both ways: int32 big-endian length, then the payload, whose first byte is the message
 * type of NetworkController.MessageType. Strings are int32 length + UTF-8 (NULs dropped).
 *
 * PlayerConnected binds the connection to a player id (the newest connection of a player is the
 * one used) and is answered NotInMatch. StartMatch (sent by the player whose web service call
 * paired the match) starts a match and sends MatchStarted to every player of it. Each player's
 * LogoAnswered is relayed to the others; when all have answered the current logo, NextTurn goes
 * to all. A turn that one player leaves unanswered for seconds_turn + TURN_GRACE_SECONDS after
 * the other answered is counted as a miss. Surrender becomes OpponentSurrender, a player leaving
 * an unfinished match becomes MatchCancelled; power-ups are relayed; ReMatch and
 * ReMatchResponse go to the player they name.
 */
final class MatchSocketServer {

	static final byte PLAYER_CONNECTED = 0;
	static final byte NOT_IN_MATCH = 1;
	static final byte START_MATCH = 2;
	static final byte MATCH_STARTED = 3;
	static final byte LOGO_ANSWERED = 4;
	static final byte PLAYER_FINISHED = 5;
	static final byte MATCH_CANCELLED = 6;
	static final byte REMATCH = 7;
	static final byte REMATCH_RESPONSE = 8;
	static final byte SURRENDER = 9;
	static final byte OPPONENT_SURRENDER = 10;
	static final byte THUNDER = 11;
	static final byte DISORDER = 12;
	static final byte DISTORT = 13;
	static final byte NEXT_TURN = 14;

	static final int TURN_GRACE_SECONDS = 10;
	private static final int MAX_FRAME = 1 << 20;

	private final ServerSocket serverSocket;
	private final String address;
	private final ExecutorService connections;
	private final ScheduledExecutorService timers;
	/** player id -> its newest connection */
	private final Map<String, Connection> players = new HashMap<String, Connection>();
	/** player id -> the match it is in (kept after the end, for rematch) */
	private final Map<String, SocketMatch> matchOf = new HashMap<String, SocketMatch>();

	private MatchSocketServer(ServerSocket serverSocket, String host) {
		this.serverSocket = serverSocket;
		this.address = host + ":" + serverSocket.getLocalPort();
		this.connections = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "gameserver-match");
			thread.setDaemon(true);
			return thread;
		});
		this.timers = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, "gameserver-turns");
			thread.setDaemon(true);
			return thread;
		});
	}

	static MatchSocketServer start(String host, int port) throws IOException {
		ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		MatchSocketServer server = new MatchSocketServer(serverSocket, host);
		server.connections.execute(server::acceptLoop);
		return server;
	}

	String getAddress() {
		return address;
	}

	synchronized boolean isConnected(String playerId) {
		return players.containsKey(playerId);
	}

	void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (this) {
			for (Connection connection : new ArrayList<Connection>(players.values()))
				connection.close();
			players.clear();
		}
		connections.shutdownNow();
		timers.shutdownNow();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				socket.setTcpNoDelay(true);
				Connection connection = new Connection(socket);
				connections.execute(connection);
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					System.out.println("gameserver: match server accept failed: " + e);
			}
		}
	}

	/** One match on this server, as started by StartMatch. */
	private final class SocketMatch {
		final List<String> playerIds;
		final String json;
		final int logoCount;
		final int secondsTurn;
		final Map<String, Map<Integer, Boolean>> answers = new HashMap<String, Map<Integer, Boolean>>();
		final Set<String> finished = new LinkedHashSet<String>();
		int turn = 0;
		boolean over = false;
		ScheduledFuture<?> turnTimer;

		SocketMatch(List<String> playerIds, String json, int logoCount, int secondsTurn) {
			this.playerIds = playerIds;
			this.json = json;
			this.logoCount = logoCount;
			this.secondsTurn = secondsTurn;
			for (String id : playerIds)
				answers.put(id, new HashMap<Integer, Boolean>());
		}

		boolean anyAnswered(int logo) {
			for (String id : playerIds) {
				if (answers.get(id).containsKey(logo))
					return true;
			}
			return false;
		}

		boolean allAnswered(int logo) {
			for (String id : playerIds) {
				if (!answers.get(id).containsKey(logo))
					return false;
			}
			return true;
		}

		/** Sends NextTurn for every logo all players have answered. */
		void advance() {
			while (turn < logoCount && allAnswered(turn)) {
				cancelTimer();
				turn++;
				for (String id : playerIds)
					sendTo(id, message(NEXT_TURN));
			}
		}

		void cancelTimer() {
			if (turnTimer != null) {
				turnTimer.cancel(false);
				turnTimer = null;
			}
		}

		void end() {
			over = true;
			cancelTimer();
		}

		/** Still being played: started, not every logo settled, not surrendered or cancelled. */
		boolean running() {
			return !over && turn < logoCount;
		}
	}

	private final class Connection implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		String playerId;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int length = in.readInt();
					if (length <= 0 || length > MAX_FRAME)
						throw new IOException("bad frame length " + length);
					byte[] payload = new byte[length];
					in.readFully(payload);
					handle(this, new Reader(payload));
				}
			} catch (EOFException e) {
				// the player closed the connection
			} catch (IOException e) {
				if (!socket.isClosed())
					System.out.println("gameserver: match connection of " + playerId + " ended: " + e.getMessage());
			} catch (RuntimeException e) {
				System.out.println("gameserver: bad message from " + playerId + ": " + e);
			} finally {
				close();
				left(this);
			}
		}

		synchronized void send(byte[] payload) {
			try {
				out.writeInt(payload.length);
				out.write(payload);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private synchronized void handle(Connection connection, Reader reader) {
		byte type = reader.readByte();
		if (type == PLAYER_CONNECTED) {
			String id = reader.readString().toLowerCase(Locale.US);
			System.out.println("gameserver: match server: " + id + " connected");
			Connection previous = players.get(id);
			if (previous != null && previous != connection)
				previous.playerId = null;
			if (connection.playerId != null && !connection.playerId.equals(id) && players.get(connection.playerId) == connection)
				players.remove(connection.playerId);
			SocketMatch match = matchOf.get(id);
			if (match != null && match.running())
				cancel(match, id);
			connection.playerId = id;
			players.put(id, connection);
			connection.send(message(NOT_IN_MATCH));
			return;
		}
		String id = connection.playerId;
		if (id == null)
			return;
		SocketMatch match = matchOf.get(id);
		switch (type) {
		case START_MATCH:
			startMatch(connection, reader);
			break;
		case LOGO_ANSWERED: {
			int logo = reader.readInt();
			byte correct = reader.readByte();
			if (match == null || !match.running() || logo < match.turn || logo >= match.logoCount
					|| match.answers.get(id).containsKey(logo))
				break;
			match.answers.get(id).put(logo, correct == 1);
			sendToOthers(match, id, new Writer().writeByte(LOGO_ANSWERED).writeInt(logo).writeByte(correct).bytes());
			settle(match);
			break;
		}
		case PLAYER_FINISHED:
			if (match != null) {
				match.finished.add(id);
				if (match.finished.containsAll(match.playerIds))
					match.end();
			}
			break;
		case SURRENDER:
			if (match != null && match.running()) {
				match.end();
				sendToOthers(match, id, message(OPPONENT_SURRENDER));
			}
			break;
		case THUNDER:
		case DISORDER:
		case DISTORT:
			if (match != null && match.running())
				sendToOthers(match, id, message(type));
			break;
		case REMATCH: {
			String to = reader.readString().toLowerCase(Locale.US);
			sendTo(to, message(REMATCH));
			break;
		}
		case REMATCH_RESPONSE: {
			String to = reader.readString().toLowerCase(Locale.US);
			int accepted = reader.readInt();
			sendTo(to, new Writer().writeByte(REMATCH_RESPONSE).writeInt(accepted).bytes());
			break;
		}
		default:
			System.out.println("gameserver: match server: message " + type + " from " + id + " ignored");
		}
	}

	private void startMatch(Connection connection, Reader reader) {
		int count = reader.readByte() & 0xff;
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			ids.add(reader.readString().toLowerCase(Locale.US));
		String json = reader.readString();
		String starter = connection.playerId;
		JsonObject match = null;
		try {
			JsonElement parsed = JsonParser.parseString(json);
			if (parsed.isJsonObject())
				match = parsed.getAsJsonObject();
		} catch (RuntimeException e) {
			match = null;
		}
		boolean playable = match != null && ids.size() >= 2 && ids.contains(starter);
		for (String id : ids) {
			if (!players.containsKey(id))
				playable = false;
		}
		if (!playable) {
			System.out.println("gameserver: match server: match of " + ids + " cannot start");
			connection.send(message(MATCH_CANCELLED));
			return;
		}
		int logoCount = match.has("logos") && match.get("logos").isJsonArray() ? match.getAsJsonArray("logos").size() : 0;
		int secondsTurn = GameStore.SECONDS_PER_TURN;
		try {
			if (match.has("seconds_turn") && match.get("seconds_turn").getAsInt() > 0)
				secondsTurn = match.get("seconds_turn").getAsInt();
		} catch (RuntimeException e) {
			// keep the default
		}
		SocketMatch socketMatch = new SocketMatch(ids, json, logoCount, secondsTurn);
		for (String id : ids) {
			SocketMatch old = matchOf.get(id);
			if (old != null)
				old.end();
			matchOf.put(id, socketMatch);
		}
		System.out.println("gameserver: match server: match started " + ids + ", " + logoCount + " logos");
		for (int i = 0; i < ids.size(); i++) {
			Writer writer = new Writer().writeByte(MATCH_STARTED).writeByte((byte) i).writeByte((byte) ids.size());
			for (String id : ids)
				writer.writeString(id);
			writer.writeString(json);
			sendTo(ids.get(i), writer.bytes());
		}
	}

	/** NextTurn for the logos all have answered; a timer for one only some have answered. */
	private void settle(SocketMatch match) {
		match.advance();
		if (match.running() && match.turnTimer == null && match.anyAnswered(match.turn))
			scheduleTurnTimer(match, match.turn);
	}

	private void scheduleTurnTimer(final SocketMatch match, final int logo) {
		match.turnTimer = timers.schedule(() -> {
			synchronized (MatchSocketServer.this) {
				if (!match.running() || match.turn != logo)
					return;
				match.turnTimer = null;
				for (String id : match.playerIds) {
					if (!match.answers.get(id).containsKey(logo)) {
						match.answers.get(id).put(logo, false);
						sendToOthers(match, id, new Writer().writeByte(LOGO_ANSWERED).writeInt(logo).writeByte((byte) 0).bytes());
					}
				}
				settle(match);
			}
		}, match.secondsTurn + TURN_GRACE_SECONDS, TimeUnit.SECONDS);
	}

	/** The player cancelled out of the match: the others get MatchCancelled. */
	private void cancel(SocketMatch match, String leaving) {
		match.end();
		sendToOthers(match, leaving, message(MATCH_CANCELLED));
	}

	private synchronized void left(Connection connection) {
		String id = connection.playerId;
		if (id == null || players.get(id) != connection)
			return;
		players.remove(id);
		System.out.println("gameserver: match server: " + id + " left");
		SocketMatch match = matchOf.get(id);
		if (match != null && match.running())
			cancel(match, id);
	}

	private void sendToOthers(SocketMatch match, String from, byte[] payload) {
		for (String id : match.playerIds) {
			if (!id.equals(from))
				sendTo(id, payload);
		}
	}

	private void sendTo(String playerId, byte[] payload) {
		Connection connection = players.get(playerId);
		if (connection != null)
			connection.send(payload);
	}

	private static byte[] message(byte type) {
		return new byte[] { type };
	}

	private static final class Reader {
		private final ByteBuffer buffer;

		Reader(byte[] payload) {
			buffer = ByteBuffer.wrap(payload);
		}

		byte readByte() {
			return buffer.get();
		}

		int readInt() {
			return buffer.getInt();
		}

		String readString() {
			int length = buffer.getInt();
			byte[] bytes = new byte[Math.min(length, buffer.remaining())];
			buffer.get(bytes);
			return new String(bytes, StandardCharsets.UTF_8).replace("\u0000", "");
		}
	}

	private static final class Writer {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Writer writeByte(byte value) {
			bytes.write(value);
			return this;
		}

		Writer writeInt(int value) {
			bytes.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
			return this;
		}

		Writer writeString(String value) {
			byte[] text = (value + '\0').getBytes(StandardCharsets.UTF_8);
			writeInt(text.length);
			bytes.writeBytes(text);
			return this;
		}

		byte[] bytes() {
			return bytes.toByteArray();
		}
	}
}
