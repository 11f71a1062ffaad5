// Stand-in for the game's servers (not rebuilt): one program serving the SOAP web service and the TCP match server on this machine.
package com.mivano.gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the two servers the multiplayer code talks to, sharing one in-memory store: the SOAP
 * web service (WebServicesCalls) over HTTP and the match server (NetworkController) over TCP.
 * Nothing is kept on disk; a restart forgets every user.
 *
 * Command line: {@code GameServer [httpPort] [matchPort] [--logos id1,id2,...]}. The logos are
 * the ZQ_IDs of the app's question provider that matches are made of; without them no match can
 * be created.
 */
public final class GameServer {

	public static final int DEFAULT_HTTP_PORT = 8090;
	/** The port NetworkController uses when the server address names none. */
	public static final int DEFAULT_MATCH_PORT = 1955;
	/** Everything is served on, and handed out as, the loopback address of this machine. */
	static final String HOST = "127.0.0.1";
	/** Path of the web service URL; any path is answered, this is the one handed out. */
	static final String WS_PATH = "/public/WS.php";

	private final MatchSocketServer matchServer;
	private final GameStore store;
	private final SoapEndpoint soap;

	private GameServer(MatchSocketServer matchServer, GameStore store, SoapEndpoint soap) {
		this.matchServer = matchServer;
		this.store = store;
		this.soap = soap;
	}

	/** Starts both servers on free ports (for tests). */
	public static GameServer start(List<String> logos) throws IOException {
		return start(0, 0, logos);
	}

	/** Starts both servers; a port of 0 takes a free one. */
	public static GameServer start(int httpPort, int matchPort, List<String> logos) throws IOException {
		MatchSocketServer matchServer = MatchSocketServer.start(HOST, matchPort);
		GameStore store = new GameStore(logos, matchServer.getAddress(), matchServer::isConnected);
		SoapEndpoint soap;
		try {
			soap = SoapEndpoint.start(HOST, httpPort, store);
		} catch (IOException e) {
			matchServer.stop();
			throw e;
		}
		return new GameServer(matchServer, store, soap);
	}

	/** The URL for R.string.PRO_WS_URL / PRE_WS_URL, e.g. http://127.0.0.1:8090/public/WS.php */
	public String getWebServiceUrl() {
		return "http://" + HOST + ":" + soap.getPort() + WS_PATH;
	}

	/** The match server as checkCredentials hands it out ("host:port"). */
	public String getMatchServerAddress() {
		return matchServer.getAddress();
	}

	/** The e-mails and pushes the service would have delivered (there is no mail or GCM here). */
	public Outbox getOutbox() {
		return store.getOutbox();
	}

	public void stop() {
		soap.stop();
		matchServer.stop();
	}

	public static void main(String[] args) throws Exception {
		int httpPort = DEFAULT_HTTP_PORT;
		int matchPort = DEFAULT_MATCH_PORT;
		List<String> logos = new ArrayList<String>();
		int position = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--logos") && i + 1 < args.length) {
				for (String logo : Arrays.asList(args[++i].split(","))) {
					if (!logo.trim().isEmpty())
						logos.add(logo.trim());
				}
			} else if (position == 0) {
				httpPort = Integer.parseInt(args[i]);
				position++;
			} else if (position == 1) {
				matchPort = Integer.parseInt(args[i]);
				position++;
			} else {
				System.err.println("usage: GameServer [httpPort] [matchPort] [--logos id1,id2,...]");
				System.exit(2);
			}
		}
		final GameServer server = start(httpPort, matchPort, logos);
		System.out.println("Web service (SOAP): " + server.getWebServiceUrl());
		System.out.println("Match server (TCP): " + server.getMatchServerAddress());
		if (logos.isEmpty())
			System.out.println("No --logos given: matches cannot be created until logos are named.");
		else
			System.out.println("Logos for matches: " + logos.size());

		final CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop();
			stopped.countDown();
		}));
		stopped.await();
	}
}
