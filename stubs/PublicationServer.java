/*
 * Stand-in for the publication search service and its page image host, which can't be reached
 * from here. It keeps a dozen documents of its own and answers, from them, the search and profile
 * streams and the page images that API.java asks for.
 *
 * Start: java stubs/PublicationServer.java <port>
 * then point the app at it with -Dapi.host=localhost:<port> -Dimage.host=localhost:<port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PublicationServer {

	static class Document {
		final String documentId, username, docname, title, description;
		final int pageCount, views;
		final long epoch;

		Document(String documentId, String username, String docname, String title, String description, int pageCount, long epoch, int views) {
			this.documentId = documentId;
			this.username = username;
			this.docname = docname;
			this.title = title;
			this.description = description;
			this.pageCount = pageCount;
			this.epoch = epoch;
			this.views = views;
		}

		String toJson() {
			return String.format("{\"content\":{\"documentId\":%s,\"username\":%s,\"docname\":%s,\"title\":%s,\"description\":%s,\"pageCount\":%d}}",
					quote(documentId), quote(username), quote(docname), quote(title), quote(description), pageCount);
		}
	}

	static final Document[] DOCUMENTS = {
		new Document("d01", "natgeo", "ng-wild", "National Geographic Wildlife", "Animals of the savanna, a National Geographic special", 4, 1700000000L, 500),
		new Document("d02", "natgeo", "ng-ocean", "National Geographic Oceans", "Reefs and deep sea life", 3, 1720000000L, 9000),
		new Document("d03", "natgeo", "ng-travel", "Traveler", "National Geographic guide to the Alps", 2, 1710000000L, 20000),
		new Document("d04", "timeinc", "time-year", "Time: The Year in Review", "The people and events of the year", 5, 1730000000L, 15000),
		new Document("d05", "timeinc", "time-space", "Time Special Edition: Space", "Rockets, planets and the race to Mars", 3, 1690000000L, 4000),
		new Document("d06", "timeinc", "newsweek-weekly", "Newsweek Weekly", "News and analysis from around the world", 2, 1725000000L, 7000),
		new Document("d07", "timeinc", "economist-asia", "The Economist Asia Edition", "Markets, trade and politics in Asia", 3, 1715000000L, 12000),
		new Document("d08", "condenast", "wired-uk", "Wired UK", "Technology, science and culture", 4, 1705000000L, 6000),
		new Document("d09", "condenast", "vogue-paris", "Vogue Paris", "Fashion week in Paris", 2, 1735000000L, 18000),
		new Document("d10", "condenast", "vogue-italia", "Vogue Italia", "Milan collections and Panorama of Italian style", 3, 1695000000L, 3000),
		new Document("d11", "ogoniok", "ogoniok-1", "Огонёк №1", "Еженедельный журнал", 2, 1712000000L, 2500),
		new Document("d12", "ogoniok", "vokrug-sveta", "Вокруг света", "Путешествия и открытия", 3, 1722000000L, 5500),
	};

	private static final Comparator<Document> NEWEST_FIRST = Comparator.comparingLong((Document d) -> d.epoch).reversed();

	private static final Pattern PAGE = Pattern.compile("/([^/]+)/jpg/page_([1-9][0-9]*)(_thumb_large|_thumb_medium)?\\.jpg");

	private final HttpServer server;

	/** Listens on this machine's loopback address; port 0 takes a free port. */
	public PublicationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 10;

		if (path.equals("/call/stream/api/publicationsearch/1/0/initial")) {
			send(exchange, 200, "application/json", stream(search(query.get("query"), query.get("sortBy")), pageSize));
		} else if (path.equals("/call/stream/api/profile/2/0/initial")) {
			List<Document> docs = new ArrayList<Document>();
			for (Document d : DOCUMENTS) {
				if (d.username.equals(query.get("ownerUsername"))) {
					docs.add(d);
				}
			}
			docs.sort(NEWEST_FIRST);
			send(exchange, 200, "application/json", stream(docs, pageSize));
		} else {
			Matcher m = PAGE.matcher(path);
			Document doc = m.matches() ? find(m.group(1)) : null;
			if (doc == null || Integer.parseInt(m.group(2)) > doc.pageCount) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				int scale = m.group(3) == null ? 4 : m.group(3).equals("_thumb_large") ? 2 : 1;
				send(exchange, 200, "image/jpeg", page(doc, Integer.parseInt(m.group(2)), scale));
			}
		}
	}

	/**
	 * The documents whose title or description hold every word of the query. Relevance counts the
	 * words' occurrences, those in the title twice.
	 */
	static List<Document> search(String query, String sortBy) {
		String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
		final Map<Document, Integer> scores = new HashMap<Document, Integer>();
		List<Document> docs = new ArrayList<Document>();
		for (Document d : DOCUMENTS) {
			int score = 0;
			boolean all = true;
			for (String word : words) {
				int inTitle = count(d.title, word);
				int inDescription = count(d.description, word);
				all &= word.isEmpty() || inTitle + inDescription > 0;
				score += 2 * inTitle + inDescription;
			}
			if (all) {
				scores.put(d, score);
				docs.add(d);
			}
		}
		if ("epoch".equals(sortBy)) {
			docs.sort(NEWEST_FIRST);
		} else if ("views".equals(sortBy)) {
			docs.sort(Comparator.comparingInt((Document d) -> d.views).reversed());
		} else {
			docs.sort(Comparator.comparingInt((Document d) -> scores.get(d)).reversed());
		}
		return docs;
	}

	static int count(String text, String word) {
		if (word.isEmpty()) {
			return 0;
		}
		int n = 0;
		String lower = text.toLowerCase(Locale.ROOT);
		for (int i = lower.indexOf(word); i >= 0; i = lower.indexOf(word, i + word.length())) {
			n++;
		}
		return n;
	}

	static Document find(String documentId) {
		for (Document d : DOCUMENTS) {
			if (d.documentId.equals(documentId)) {
				return d;
			}
		}
		return null;
	}

	static byte[] stream(List<Document> docs, int pageSize) {
		StringBuilder json = new StringBuilder("{\"rsp\":{\"_content\":{\"stream\":[");
		for (int i = 0; i < Math.min(pageSize, docs.size()); i++) {
			json.append(i > 0 ? "," : "").append(docs.get(i).toJson());
		}
		return json.append("]}}}").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A page in the document's own colour, with a bar as long as the share of the pages read. */
	static byte[] page(Document doc, int page, int scale) throws IOException {
		BufferedImage image = new BufferedImage(75 * scale, 100 * scale, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((doc.documentId.hashCode() % 12) / 12f, 0.5f, 0.9f)));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, image.getHeight() - 10 * scale, image.getWidth() * page / doc.pageCount, 10 * scale);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> parse(String rawQuery) {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		PublicationServer server = new PublicationServer(Integer.parseInt(args[0]));
		System.out.println("Publication stand-in listening on localhost:" + server.getPort());
	}
}
