/*
 * Part of the server stand-in (not the real service): the home screen's banner list and pictures,
 * the insurance (PICC) check and page, and the app update check with its APK download (ranged
 * GET). Answers come from what was published here and what the app sent.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class HomeEndpoints {
	private static final Map<StubServer, HomeEndpoints> STORES = new WeakHashMap<StubServer, HomeEndpoints>();

	/**
	 * A published app version.
	 */
	public static class Release {
		public int versionCode;
		public String versionName;
		public boolean forced;
		public String description;
		public byte[] apk;
	}

	final List<String> bannerTargets = new ArrayList<String>();
	final Map<String, List<String>> insuranceByModel = new ConcurrentHashMap<String, List<String>>();
	final Map<String, Release> releases = new ConcurrentHashMap<String, Release>();

	public static synchronized HomeEndpoints of(StubServer server) {
		return STORES.get(server);
	}

	/**
	 * Adds a banner whose tap opens targetUrl.
	 */
	public synchronized void addBanner(String targetUrl) {
		bannerTargets.add(targetUrl);
	}

	public void offerInsurance(String model, String item) {
		insuranceByModel.computeIfAbsent(model, m -> new ArrayList<String>()).add(item);
	}

	/**
	 * Publishes a version of packageName whose APK has size bytes (the app accepts more than 200 KiB only).
	 */
	public Release publish(String packageName, int versionCode, String versionName, boolean forced, int size) {
		Release release = new Release();
		release.versionCode = versionCode;
		release.versionName = versionName;
		release.forced = forced;
		release.description = "Version " + versionName;
		release.apk = new byte[size];
		new Random(versionCode).nextBytes(release.apk);
		releases.put(packageName, release);
		return release;
	}

	static void register(final StubServer server) {
		final HomeEndpoints store = new HomeEndpoints();
		synchronized (HomeEndpoints.class) {
			STORES.put(server, store);
		}

		server.route("/account/rollPictures", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				JsonArray data = new JsonArray();
				synchronized (store) {
					for (int i = 0; i < store.bannerTargets.size(); i++) {
						JsonObject item = new JsonObject();
						item.addProperty("picUrl", server.getOrigin() + "/banner/" + (i + 1) + ".png?size=" + call.get("screen_size"));
						item.addProperty("targetUrl", store.bannerTargets.get(i));
						data.add(item);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("status", 1);
				reply.add("data", data);
				call.json(reply);
			}
		});

		// A picture as wide as the screen, in a colour of its own, with its number on it.
		server.route("/banner/", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String path = call.exchange.getRequestURI().getPath();
				int number = AccountEndpoints.parseInt(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
				String[] size = call.get("size").split("_");
				int width = size.length == 2 ? Math.max(64, Math.min(2048, AccountEndpoints.parseInt(size[0]))) : 480;
				BufferedImage image = new BufferedImage(width, width * 2 / 5, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.getHSBColor(number * 0.23f, 0.6f, 0.75f));
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				g.setColor(Color.WHITE);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, image.getHeight() / 3));
				g.drawString("Banner " + number, image.getWidth() / 8, image.getHeight() * 3 / 5);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				call.send(200, "image/png", out.toByteArray());
			}
		});

		server.route("/picc/initPiccIfDisplay", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				JsonArray data = new JsonArray();
				List<String> items = store.insuranceByModel.get(call.get("model"));
				if (items != null) {
					for (String item : items) {
						data.add(item);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("status", 1);
				reply.add("data", data);
				call.json(reply);
			}
		});

		server.route("/picc/brokenscreen", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				List<String> items = store.insuranceByModel.get(call.get("model"));
				String page = "<html><body><h1>" + call.get("model") + "</h1><p>"
						+ (items == null ? "No insurance for this model" : String.join("<br>", items))
						+ "</p></body></html>";
				call.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});

		server.route("/version/updateVersion", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String packageName = call.get("packageName");
				Release release = store.releases.get(packageName);
				JsonObject reply = new JsonObject();
				if (release == null) {
					reply.addProperty("code", 1);
					reply.addProperty("msg", "no release of " + packageName);
				} else {
					JsonObject data = new JsonObject();
					data.addProperty("versionCode", release.versionCode);
					data.addProperty("downloadUrl", server.getOrigin() + "/download/" + packageName + " " + release.versionName + ".apk");
					data.addProperty("forceUpdate", release.forced ? 1 : 0);
					data.addProperty("versionName", release.versionName);
					data.addProperty("packageName", packageName);
					data.addProperty("sizes", String.format(java.util.Locale.ROOT, "%.1f", release.apk.length / 1048576.0));
					data.addProperty("updateDescription", release.description);
					reply.addProperty("code", 0);
					reply.addProperty("msg", "ok");
					reply.add("data", data);
				}
				call.json(reply);
			}
		});

		// "<package> <versionName>.apk", from the byte a Range header asks for.
		server.route("/download/", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String file = call.exchange.getRequestURI().getPath().substring("/download/".length());
				int space = file.indexOf(' ');
				Release release = space < 0 ? null : store.releases.get(file.substring(0, space));
				if (release == null || !file.equals(file.substring(0, space) + " " + release.versionName + ".apk")) {
					call.status(404);
					return;
				}
				String range = call.exchange.getRequestHeaders().getFirst("Range");
				int from = range != null && range.startsWith("bytes=") ? AccountEndpoints.parseInt(range.substring(6, range.indexOf('-'))) : 0;
				if (from >= release.apk.length) {
					call.status(416);
					return;
				}
				byte[] body = java.util.Arrays.copyOfRange(release.apk, from, release.apk.length);
				if (range != null) {
					call.exchange.getResponseHeaders().set("Content-Range",
							"bytes " + from + "-" + (release.apk.length - 1) + "/" + release.apk.length);
				}
				call.send(range != null ? 206 : 200, "application/vnd.android.package-archive", body);
			}
		});
	}
}
