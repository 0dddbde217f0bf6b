/*
 * Stand-in for the account service's servers (not the real service): a small HTTP server on the
 * JDK's com.sun.net.httpserver that keeps users, tokens and data in memory and answers the app's
 * requests from what it sent. One Endpoint per path; point the app at it with the system property
 * ralsadex.origin (framework.network.UrlResolver), e.g. -Dralsadex.origin=http://127.0.0.1:8080.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
	/**
	 * Answers one path.
	 */
	public interface Endpoint {
		void handle(Call call) throws IOException;
	}

	/**
	 * One request: its form fields (query, url-encoded or multipart body) and binary parts.
	 */
	public static class Call {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public byte[] body = new byte[0];
		final HttpExchange exchange;

		Call(HttpExchange exchange) {
			this.exchange = exchange;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public void json(JsonObject reply) throws IOException {
			send(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}

		/**
		 * Answers with only an HTTP status, such as 401 for a token that is no longer valid.
		 */
		public void status(int code) throws IOException {
			send(code, "text/plain", new byte[0]);
		}

		public void send(int code, String contentType, byte[] body) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
			}
			exchange.close();
		}
	}

	final Accounts accounts;
	/**
	 * Album sync's albums by account id, and the record sync endpoints by kind, for the space info.
	 */
	final Map<String, AlbumEndpoints.Album> albums = new HashMap<String, AlbumEndpoints.Album>();
	final Map<String, SyncEndpoints.Kind> syncKinds = new HashMap<String, SyncEndpoints.Kind>();
	private final HttpServer server;

	/**
	 * @param tokenLifetime milliseconds an issued access token stays valid
	 */
	public StubServer(int port, long tokenLifetime) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		accounts = new Accounts(tokenLifetime);
		AccountEndpoints.register(this);
		RegisterEndpoints.register(this);
		LoginEndpoints.register(this);
		FindPwdEndpoints.register(this);
		ProfileEndpoints.register(this);
		HomeEndpoints.register(this);
		SsoEndpoints.register(this);
		SyncEndpoints.register(this);
		AlbumEndpoints.register(this);
		EcardEndpoints.register(this);
		SaleEndpoints.register(this);
		DeviceInfoEndpoints.register(this);
	}

	public StubServer(int port) throws IOException {
		this(port, 2 * 3600 * 1000L);
	}

	public void route(String path, final Endpoint endpoint) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Call call = new Call(exchange);
				try {
					readParams(call);
					endpoint.handle(call);
				} catch (RuntimeException e) {
					call.status(500);
				}
			}
		});
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The value for ralsadex.origin.
	 */
	public String getOrigin() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The last code sent to an email or phone, as the user would read it from the mail or SMS.
	 */
	public String sentCode(String to) {
		synchronized (accounts) {
			return accounts.sentCodes.get(to);
		}
	}

	/**
	 * The text a captcha shows, as the user would read it from its picture.
	 */
	public String captchaText(String key) {
		return accounts.captchaText(key);
	}

	static void readParams(Call call) throws IOException {
		String query = call.exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, call.params);
		}
		byte[] body = readAll(call.exchange.getRequestBody());
		call.body = body;
		String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), call.params);
		} else if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
		}
	}

	static void parseForm(String form, Map<String, String> into) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
		}
	}

	/**
	 * Parts with a filename go to files, the others to params.
	 */
	static void parseMultipart(byte[] body, String boundary, Call call) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int at = text.indexOf(boundary);
		while (at >= 0) {
			int headStart = at + boundary.length() + 2;
			int headEnd = text.indexOf("\r\n\r\n", headStart);
			int next = text.indexOf("\r\n" + boundary, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = text.substring(headStart, headEnd);
			String name = attribute(head, "name");
			byte[] data = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(head, "filename") != null) {
				call.files.put(name, data);
			} else if (name != null) {
				call.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
	}

	private static String attribute(String head, String name) {
		int at = head.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + name.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Runs the stand-in until the process ends: port argument, 8080 by default.
	 */
	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println(server.getOrigin());
	}
}
