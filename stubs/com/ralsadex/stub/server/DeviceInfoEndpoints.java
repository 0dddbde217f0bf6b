/*
 * Part of the server stand-in (not the real service): the device-information upload
 * (feedback/deviceInfo). A post whose vk is the SHA-1 of its fields in the app's order with the
 * salt appended is stored under its imei and answered status 1; a bad signature gets status 0.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DeviceInfoEndpoints {
	private static final Map<StubServer, DeviceInfoEndpoints> STORES = new WeakHashMap<StubServer, DeviceInfoEndpoints>();
	private static final String[] SIGNED = {"imei", "com_ref", "swts", "hwts", "feedback_type", "crash_type", "cellid", "lac"};

	private final Map<String, List<Map<String, String>>> devices = new HashMap<String, List<Map<String, String>>>();

	public static synchronized DeviceInfoEndpoints of(StubServer server) {
		return STORES.get(server);
	}

	/**
	 * The accepted uploads for one imei, oldest first.
	 */
	public synchronized List<Map<String, String>> uploads(String imei) {
		List<Map<String, String>> list = devices.get(imei);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	static void register(StubServer server) {
		final DeviceInfoEndpoints store = new DeviceInfoEndpoints();
		synchronized (DeviceInfoEndpoints.class) {
			STORES.put(server, store);
		}
		server.route("/feedback/deviceInfo", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				StringBuilder signed = new StringBuilder();
				for (String name : SIGNED) {
					signed.append(signed.length() == 0 ? "" : "&").append(name).append('=').append(call.get(name));
				}
				boolean valid = sha1(signed.append(call.get("salt")).toString()).equals(call.get("vk"));
				if (valid) {
					synchronized (store) {
						List<Map<String, String>> list = store.devices.get(call.get("imei"));
						if (list == null) {
							list = new ArrayList<Map<String, String>>();
							store.devices.put(call.get("imei"), list);
						}
						list.add(new HashMap<String, String>(call.params));
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("status", valid ? 1 : 0);
				call.json(reply);
			}
		});
	}

	static String sha1(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
