/*
 * Part of the server stand-in (not the real service): the after-sale repair-station list with its
 * version (repairlist). A request signed as md5(vcode + type + ts + secret) whose vcode is not the
 * published one gets the published list ("001"); the current one gets "000"; a bad signature "100".
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;

public class SaleEndpoints {
	private static final Map<StubServer, SaleEndpoints> STORES = new WeakHashMap<StubServer, SaleEndpoints>();
	private static final String SECRET = "APP_SECRET";

	private String vcode;
	private JsonArray stations = new JsonArray();

	public static synchronized SaleEndpoints of(StubServer server) {
		return STORES.get(server);
	}

	/**
	 * Publishes a new version of the station list (objects as in the app's HomeRepairStation.json).
	 */
	public synchronized void publish(String vcode, JsonArray stations) {
		this.vcode = vcode;
		this.stations = stations;
	}

	static void register(final StubServer server) {
		final SaleEndpoints store = new SaleEndpoints();
		synchronized (SaleEndpoints.class) {
			STORES.put(server, store);
		}

		server.route("/repairlist", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String sent = call.get("vcode");
				JsonObject reply = new JsonObject();
				synchronized (store) {
					if (!md5(sent + call.get("type") + call.get("ts") + SECRET).equals(call.get("code"))) {
						reply.addProperty("retcode", "100");
					} else if (store.vcode == null || store.vcode.equals(sent)) {
						reply.addProperty("retcode", "000");
						reply.addProperty("vcode", sent);
					} else {
						reply.addProperty("retcode", "001");
						reply.addProperty("vcode", store.vcode);
						reply.add("data", store.stations.deepCopy());
					}
				}
				call.json(reply);
			}
		});
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
