/*
 * Binds port 0 on the loopback address, so the system picks a free port. useAsProxy sends the
 * JVM's plain HTTP requests there, and answer builds every reply. stop(0) closes the server at
 * once.
 */
package voicehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app's voice host, which can't be had here: an HTTP server on this machine that
 * answers the voice list feed (the path of the app's xmladdress) from a data file with one item a
 * line: Id, category, title and Status, separated by tabs. The feed holds the items whose Id is
 * above the request's maxid, and every withdrawn item (Status I), with '&' in titles written as
 * '---'. Any other path gets 404, a data file it can't read 500. The data file is read on each
 * request, so a change to it shows at the next sync.
 */
public class VoiceHost {

	public static final String FEED_PATH = "/funnyvoice/list.php";

	private final HttpServer server;
	private final Path data;

	public VoiceHost(Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/**
	 * Points the JVM's proxy setting at this server, so that the voice host's name reaches it.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		int status = 404;
		byte[] body = new byte[0];
		if (FEED_PATH.equals(uri.getPath())) {
			try {
				body = feed(maxId(uri.getQuery())).getBytes(StandardCharsets.UTF_8);
				status = 200;
			} catch (IOException e) {
				status = 500;
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static int maxId(String query) {
		if (query != null)
			for (String parameter : query.split("&"))
				if (parameter.startsWith("maxid="))
					return Integer.parseInt(parameter.substring("maxid=".length()));
		return 0;
	}

	private String feed(int maxId) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] item = line.split("\t", -1);
			if (item.length < 4)
				continue;
			if (Integer.parseInt(item[0]) > maxId || item[3].contains("I"))
				xml.append("<item><Id>").append(escape(item[0]))
						.append("</Id><category>").append(escape(item[1]))
						.append("</category><title>").append(escape(item[2].replace("&", "---")))
						.append("</title><Status>").append(escape(item[3]))
						.append("</Status></item>\n");
		}
		return xml.append("</items>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
