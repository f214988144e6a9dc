package com.valleren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend (which can't be had): a small HTTP server on 127.0.0.1 serving
 * clientInterface/<method> from an in-memory store loaded from stubs/server/data.json, images/*.png
 * (uploaded pictures, else solid PNGs), and standard/error.jsp for crash reports.
 */
public class StubServer {
	static {
		// images are drawn without a display
		System.setProperty("java.awt.headless", "true");
	}

	private static int lastPort;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Png> pngRoutes = new HashMap<String, Png>();
	public final Store store;

	/**
	 * Starts a server with fresh data. A JVM keeps one port, since the app reads the server
	 * setting once.
	 */
	public static StubServer start() throws Exception {
		return new StubServer(new File("stubs/server/data.json"), lastPort);
	}

	public StubServer(File data, int port) throws Exception {
		store = new Store(data);
		http = HttpServer.create();
		http.bind(new InetSocketAddress("127.0.0.1", port), 0);
		lastPort = http.getAddress().getPort();
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
		AppApi.register(this, store);
		UserApi.register(this, store);
		SupplyApi.register(this, store);
		OrderApi.register(this, store);
		BuyApi.register(this, store);
		CataApi.register(this, store);
		CompanyApi.register(this, store);
		BrandApi.register(this, store);
		MessageApi.register(this, store);
		JobApi.register(this, store);
		MoreApi.register(this, store);
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Serves path (below the root, e.g. "clientInterface/getAllSells"); returns the former handler. */
	public Handler route(String path, Handler handler) {
		return routes.put(path, handler);
	}

	/** An endpoint that answers a PNG image (e.g. a captcha). */
	public interface Png {
		byte[] handle(Req r) throws Exception;
	}

	/** Serves path (below the root) with the PNG bytes the handler returns. */
	public void routePng(String path, Png handler) {
		pngRoutes.put(path, handler);
	}

	/** Serves clientInterface/<method>; returns the former handler. */
	public Handler api(String method, Handler handler) {
		return route("clientInterface/" + method, handler);
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body;
			String type = "text/plain; charset=UTF-8";
			Handler h = routes.get(path);
			Png p = pngRoutes.get(path);
			Req r = h == null && p == null ? null : new Req(ex.getRequestURI().getRawQuery(), ex
					.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			if (h != null) {
				String out;
				synchronized (store) {
					out = h.handle(r);
				}
				body = out.getBytes(StandardCharsets.UTF_8);
				if (out.startsWith("<"))
					type = "text/html; charset=UTF-8";
			} else if (p != null) {
				synchronized (store) {
					body = p.handle(r);
				}
				type = "image/png";
			} else if (path.startsWith("clientInterface/page/")) {
				// pages that links in the data point at: a page titled with its name
				String name = path.substring(path.lastIndexOf('/') + 1);
				body = ("<html><head><meta charset=\"UTF-8\"><title>" + name
						+ "</title></head><body><h1>" + name + "</h1></body></html>")
						.getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			} else if (path.startsWith("images/") && path.endsWith(".png")) {
				// an uploaded picture as it was sent, other names a solid colour
				JSONObject up = store.first("uploads", "name", path);
				body = up == null ? png(path, 64, 64) : Base64.getDecoder().decode(
						up.optString("data"));
				type = "image/png";
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, type, body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body)
			throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Keeps uploaded bytes in "uploads", served back as images/... by their "name": prefix, the
	 * record's id, ".png". Returns the record.
	 */
	static JSONObject upload(Store store, byte[] data, String prefix) throws Exception {
		JSONObject up = store.insert("uploads", json().put("data",
				Base64.getEncoder().encodeToString(data)));
		return up.put("name", prefix + up.optLong("id") + ".png");
	}

	/** A solid PNG whose colour follows from the name, so different images look different. */
	public static byte[] png(String name, int w, int h) throws Exception {
		int c = name.hashCode();
		int rgb = (64 + (c & 0x7f)) << 16 | (64 + ((c >> 8) & 0x7f)) << 8
				| (64 + ((c >> 16) & 0x7f));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Shortcut for a JSON object reply. */
	public static JSONObject json() {
		return new JSONObject();
	}
}
