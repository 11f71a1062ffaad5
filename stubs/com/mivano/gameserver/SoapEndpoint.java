// Stand-in for the game's servers (not rebuilt): the SOAP 1.1 web service over HTTP (com.sun.net.httpserver).
package com.mivano.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a posted SOAP envelope: the one element in Body names the operation, its child elements
 * are the properties (each a JSON string). Replies with a Body holding
 * {@code <opResponse><opResult>Respuesta JSON</opResult></opResponse>}, or a SOAP Fault for an
 * envelope it cannot read or an operation it does not know.
 */
final class SoapEndpoint implements HttpHandler {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String DEFAULT_NS = "http://localhost/public/WS/";

	private final HttpServer server;
	private final ExecutorService executor;
	private final GameStore store;

	private SoapEndpoint(HttpServer server, ExecutorService executor, GameStore store) {
		this.server = server;
		this.executor = executor;
		this.store = store;
	}

	static SoapEndpoint start(String host, int port, GameStore store) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "gameserver-ws");
			thread.setDaemon(true);
			return thread;
		});
		SoapEndpoint endpoint = new SoapEndpoint(server, executor, store);
		server.createContext("/", endpoint);
		server.setExecutor(executor);
		server.start();
		return endpoint;
	}

	int getPort() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestMethod().equalsIgnoreCase("POST")) {
				exchange.getResponseHeaders().set("Allow", "POST");
				send(exchange, 405, "text/plain; charset=utf-8", "POST a SOAP 1.1 envelope\n");
				return;
			}
			byte[] body = readAll(exchange.getRequestBody());
			Element operation;
			try {
				operation = operationOf(body);
			} catch (Exception e) {
				send(exchange, 500, "text/xml; charset=utf-8", fault("SOAP-ENV:Client", "Unreadable SOAP envelope: " + e.getMessage()));
				return;
			}
			String op = localName(operation);
			Map<String, String> properties = new LinkedHashMap<String, String>();
			for (Node child = operation.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE)
					properties.put(localName(child), child.getTextContent());
			}

			GameStore.Reply reply = store.call(op, properties);
			if (reply == null) {
				System.out.println("gameserver: ws " + op + " -> unknown operation");
				send(exchange, 500, "text/xml; charset=utf-8", fault("SOAP-ENV:Client", "Unknown operation " + op));
				return;
			}
			String json = reply.toJson();
			System.out.println("gameserver: ws " + op + " -> " + json);
			String ns = operation.getNamespaceURI() != null ? operation.getNamespaceURI() : DEFAULT_NS;
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\" xmlns:ns1=\"" + escape(ns) + "\">"
					+ "<SOAP-ENV:Body><ns1:" + op + "Response><" + op + "Result>" + escapeText(json) + "</" + op + "Result></ns1:"
					+ op + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
			send(exchange, 200, "text/xml; charset=utf-8", xml);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/xml; charset=utf-8", fault("SOAP-ENV:Server", String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	/** The first element child of the envelope's Body. */
	private static Element operationOf(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		Document document = builder.parse(new ByteArrayInputStream(body));
		NodeList children = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && localName(node).equals("Body")) {
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE)
						return (Element) child;
				}
				throw new IllegalArgumentException("empty Body");
			}
		}
		throw new IllegalArgumentException("no Body");
	}

	private static String localName(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	private static String fault(String code, String text) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\"><SOAP-ENV:Body><SOAP-ENV:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring>"
				+ "</SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String escapeText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String escape(String text) {
		return escapeText(text).replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
