/*
 * Part of the server stand-in (not the real service): album (photo) sync under albumsync/. Each
 * account has one sync lock, its picture records (picInfoId, picContentId, fileName, ts, deleted)
 * and the picture files by content MD5, served back at albumsync/file/. Every change takes the
 * next ts of the account; getpicsync pages out the records changed after the client's createTime.
 * A picture whose content the account already holds needs no upload. Space: 1 GB, 2 GB once the
 * account is verified. Status 1 is success, -2 a stale sync key; accountId + userName (the token)
 * sign each call.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AlbumEndpoints {
	static final int PAGE = 50;
	/**
	 * A lock not released within this time (ms) may be taken by another phone.
	 */
	static final long LOCK_LIFETIME = 10 * 60 * 1000L;

	static class Pic {
		String picInfoId;
		String picContentId;
		String fileName;
		long size;
		long ts;
		boolean deleted;
	}

	static class Album {
		String lock;
		long lockTime;
		long seq;
		final Map<String, Pic> pics = new HashMap<String, Pic>();
		/**
		 * Records announced by putsyncpicinfo whose file hasn't come yet.
		 */
		final Map<String, Pic> pending = new HashMap<String, Pic>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		long used() {
			long used = 0;
			for (byte[] file : files.values()) {
				used += file.length;
			}
			return used;
		}

		void put(Pic pic) {
			pic.ts = ++seq;
			pics.put(pic.picInfoId, pic);
		}
	}

	interface AlbumCall {
		void handle(StubServer.Call call, Accounts.User user, Album album, JsonObject reply) throws IOException;
	}

	static void register(StubServer server) {
		final Accounts accounts = server.accounts;
		final Map<String, Album> albums = server.albums;

		route(server, accounts, albums, "getlock", (call, user, album, reply) -> {
			JsonObject data = new JsonObject();
			long now = System.currentTimeMillis();
			if (album.lock != null && now - album.lockTime < LOCK_LIFETIME) {
				data.addProperty("status", -2);
			} else {
				album.lock = accounts.newSecret(16);
				album.lockTime = now;
				data.addProperty("status", 1);
				data.addProperty("lock", album.lock);
			}
			reply.addProperty("status", 1);
			reply.add("data", data);
		});
		route(server, accounts, albums, "releaselock", (call, user, album, reply) -> {
			album.lock = null;
			reply.addProperty("status", 1);
		});
		route(server, accounts, albums, "putsyncpicinfo", (call, user, album, reply) -> {
			if (!locked(call, album, reply)) {
				return;
			}
			JsonArray data = new JsonArray();
			for (JsonElement element : JsonParser.parseString(call.get("records")).getAsJsonArray()) {
				JsonObject record = element.getAsJsonObject();
				String id = record.get("picInfoId").getAsString();
				int action = record.get("action").getAsInt();
				JsonObject out = new JsonObject();
				out.addProperty("picInfoId", id);
				out.addProperty("action", action);
				Pic pic = album.pics.get(id);
				if (action == 2) {
					if (pic != null && !pic.deleted) {
						pic.deleted = true;
						album.put(pic);
					}
					album.pending.remove(id);
					out.addProperty("status", 3);
				} else {
					Pic sent = new Pic();
					sent.picInfoId = id;
					sent.picContentId = record.get("picContentId").getAsString().toLowerCase();
					sent.fileName = record.get("fileName").getAsString();
					sent.size = record.get("fileContentSize").getAsLong();
					long limit = ProfileEndpoints.allSpace(user);
					if (album.files.containsKey(sent.picContentId)) {
						if (pic == null || pic.deleted || !sent.picContentId.equals(pic.picContentId)
								|| !sent.fileName.equals(pic.fileName)) {
							album.put(sent);
						}
						out.addProperty("status", 4);
					} else if (album.used() + sent.size > limit) {
						out.addProperty("status", user.status == 2 ? -1 : -3);
					} else {
						album.pending.put(id, sent);
						out.addProperty("status", 2);
					}
				}
				out.addProperty("ts", album.pics.containsKey(id) ? album.pics.get(id).ts : album.seq);
				data.add(out);
			}
			reply.addProperty("status", 1);
			reply.add("data", data);
		});
		route(server, accounts, albums, "uploadpic", (call, user, album, reply) -> {
			if (!locked(call, album, reply)) {
				return;
			}
			Pic pic = album.pending.get(call.get("picInfoId"));
			byte[] file = call.files.get("file");
			if (pic == null || file == null || !pic.picContentId.equals(md5(file))) {
				reply.addProperty("status", 0);
				return;
			}
			album.pending.remove(pic.picInfoId);
			album.files.put(pic.picContentId, file);
			pic.size = file.length;
			album.put(pic);
			reply.addProperty("status", 1);
			reply.addProperty("ts", pic.ts);
		});
		route(server, accounts, albums, "getpicsync", (call, user, album, reply) -> {
			if (!locked(call, album, reply)) {
				return;
			}
			long after = SyncEndpoints.Kind.parseLong(call.get("createTime"));
			List<Pic> changed = new ArrayList<Pic>();
			for (Pic pic : album.pics.values()) {
				if (pic.ts > after) {
					changed.add(pic);
				}
			}
			changed.sort((a, b) -> Long.compare(a.ts, b.ts));
			String base = "http://" + call.exchange.getRequestHeaders().getFirst("Host") + "/sync/albumsync/file/";
			JsonArray data = new JsonArray();
			for (Pic pic : changed.subList(0, Math.min(PAGE, changed.size()))) {
				JsonObject out = new JsonObject();
				out.addProperty("picInfoId", pic.picInfoId);
				out.addProperty("picContentId", pic.picContentId);
				out.addProperty("ts", pic.ts);
				out.addProperty("fileName", pic.fileName);
				if (!pic.deleted) {
					out.addProperty("url", base + user.id + "/" + pic.picContentId);
				}
				out.addProperty("status", pic.deleted ? 2 : 1);
				data.add(out);
			}
			reply.addProperty("status", 1);
			reply.addProperty("next", changed.size() > PAGE ? 1 : 0);
			reply.add("data", data);
		});

		// The picture files, GET with an optional open range "bytes=N-".
		server.route("/sync/albumsync/file/", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String[] parts = call.exchange.getRequestURI().getPath().split("/");
				byte[] file = null;
				synchronized (albums) {
					Album album = parts.length == 6 ? albums.get(parts[4]) : null;
					if (album != null) {
						file = album.files.get(parts[5]);
					}
				}
				if (file == null) {
					call.status(404);
					return;
				}
				String range = call.exchange.getRequestHeaders().getFirst("Range");
				if (range == null || !range.startsWith("bytes=")) {
					call.send(200, "application/octet-stream", file);
					return;
				}
				int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				if (from >= file.length) {
					call.status(416);
					return;
				}
				call.exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (file.length - 1) + "/" + file.length);
				call.send(206, "application/octet-stream", Arrays.copyOfRange(file, from, file.length));
			}
		});
	}

	static void route(StubServer server, final Accounts accounts, final Map<String, Album> albums, String name,
			final AlbumCall endpoint) {
		server.route("/sync/albumsync/" + name, new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = accounts.checkToken(call.get("accountId"), call.get("userName"));
				if (user == null) {
					call.status(401);
					return;
				}
				JsonObject reply = new JsonObject();
				synchronized (albums) {
					Album album = albums.get(String.valueOf(user.id));
					if (album == null) {
						album = new Album();
						albums.put(String.valueOf(user.id), album);
					}
					endpoint.handle(call, user, album, reply);
				}
				call.json(reply);
			}
		});
	}

	/**
	 * Whether the call carries the account's current sync key; else answers status -2.
	 */
	static boolean locked(StubServer.Call call, Album album, JsonObject reply) {
		if (album.lock == null || !album.lock.equals(call.get("syncKey"))) {
			reply.addProperty("status", -2);
			return false;
		}
		return true;
	}

	static String md5(byte[] data) {
		try {
			byte[] sum = MessageDigest.getInstance("MD5").digest(data);
			return String.format("%32s", new BigInteger(1, sum).toString(16)).replace(' ', '0');
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
