// Stand-in for the app's backend (and for its picture pre-processing server and its download
// site): a small HTTP server on the JDK's com.sun.net.httpserver that answers the app's calls from
// state kept in memory, starting from seed.json. Start by hand: see the README.
package com.fensanix.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes each request by its path. Names under files/ are served from the store's bytes, with an
 * empty 404 if a name is unknown. Any other name runs the same-named method that takes one Call,
 * found by reflection; if two classes share a name, the later one wins. Arguments come from a POST
 * JSON body or the query string. A thrown Refused still answers 200 with its result().
 */
public class StubServer {
	/** The classes whose public methods taking a Call are the server's calls, by method name. */
	private static final Class<?>[] CALLS = { AccountCalls.class, MessageCalls.class,
			FeedbackCalls.class, CardCalls.class, ClassCalls.class, BookCalls.class,
			RecordCalls.class, CollectionCalls.class, CardParseCalls.class, AnswerCardCalls.class };

	public Store store = Store.load();
	private final HttpServer http;
	private final Map<String, Method> calls = new HashMap<String, Method>();
	private final Map<Class<?>, Object> handlers = new HashMap<Class<?>, Object>();

	public StubServer(int port) throws Exception {
		for (Class<?> type : CALLS) {
			handlers.put(type, type.getDeclaredConstructor().newInstance());
			for (Method m : type.getDeclaredMethods())
				if (m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Call.class)
					calls.put(m.getName(), m);
		}
		// One thread handles every request in turn, so the state needs no locks.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** Puts the state back to the seed. */
	public void reset() {
		store = Store.load();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange exchange) throws Exception {
		String name = exchange.getRequestURI().getPath().substring(1);
		if (name.startsWith("files/")) {
			byte[] file = store.files.get(name.substring("files/".length()));
			send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
			return;
		}
		if (name.equals("tijingling.apk")) {
			// the newest package: no real apk, only its name and version
			send(exchange, 200, "application/vnd.android.package-archive", ("tijingling " + store.AndroidVersion).getBytes("UTF-8"));
			return;
		}
		Method method = calls.get(name);
		if (method == null) {
			send(exchange, 404, "text/plain", ("no call " + name).getBytes("UTF-8"));
			return;
		}
		JsonObject args = new JsonObject();
		if ("POST".equals(exchange.getRequestMethod())) {
			InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), "UTF-8");
			args = JsonParser.parseReader(body).getAsJsonObject();
		} else if (exchange.getRequestURI().getRawQuery() != null) {
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				args.addProperty(URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		Call call = new Call(store, args, "http://" + host + "/");
		Object reply;
		try {
			reply = method.invoke(handlers.get(method.getDeclaringClass()), call);
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof Refused))
				throw e;
			reply = ((Refused) e.getCause()).result();
		}
		if (reply instanceof byte[])
			send(exchange, 200, "image/png", (byte[]) reply);
		else
			send(exchange, 200, "application/json; charset=UTF-8", Store.gson.toJson(reply).getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("stub server at " + server.baseUrl());
	}
}
