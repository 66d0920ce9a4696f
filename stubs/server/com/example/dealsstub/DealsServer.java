/*
 * Stand-in for the deals API server, which can't be had here. It serves on 127.0.0.1:80, from
 * the data file stubs/deals.json:
 *   /phoneapi/indexapi.php?ch=N[&p=M]  page M (1 when absent) of channel N's deals, [] past the end
 *   /phoneapi/lunbo.php                the carousel's slides
 *   /phoneapi/xlunbo.php               the carousel switch, as plain text
 *   any path ending in .jpg            a small picture made on the spot
 * The hosts file stubs/hosts points the code's hostnames at 127.0.0.1.
 */
package com.example.dealsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsServer implements HttpHandler {
	static final int PAGE_SIZE = 5;
	private static HttpServer server;
	private final JSONObject data;

	DealsServer(JSONObject data) {
		this.data = data;
	}

	/** Starts the server once for this JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		String json = new String(Files.readAllBytes(Paths.get("stubs/deals.json")),
				StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new DealsServer(new JSONObject(json)));
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith(".jpg")) {
				send(exchange, 200, "image/jpeg", picture(path));
			} else if (path.equals("/phoneapi/indexapi.php")) {
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				send(exchange, 200, "application/json", text(page(query.get("ch"), query.get("p"))));
			} else if (path.equals("/phoneapi/lunbo.php")) {
				send(exchange, 200, "application/json", text(data.getJSONArray("lunbo").toString()));
			} else if (path.equals("/phoneapi/xlunbo.php")) {
				send(exchange, 200, "text/plain", text(data.getString("xlunbo")));
			} else {
				send(exchange, 404, "text/plain", text("not found"));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", text(String.valueOf(e)));
		}
	}

	/** Page p (from 1) of channel ch, PAGE_SIZE deals a page; [] for an unknown channel or past the end. */
	String page(String ch, String p) throws Exception {
		JSONArray deals = data.getJSONObject("channels").optJSONArray(String.valueOf(ch));
		int page = p == null ? 1 : Integer.parseInt(p);
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; deals != null && i >= 0 && i < deals.length()
				&& i < page * PAGE_SIZE; i++) {
			result.put(deals.get(i));
		}
		return result.toString();
	}

	/** A 100x100 JPEG whose colour comes from the path, with a band that tells pictures apart. */
	static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int hash = path.hashCode();
		g.setColor(new Color(0x404040 | (hash & 0xBFBFBF)));
		g.fillRect(0, 0, 100, 100);
		g.setColor(Color.WHITE);
		g.fillRect(0, 40 + Math.floorMod(hash, 40), 100, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return query;
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
