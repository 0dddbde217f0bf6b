/*
 * Part of the server stand-in (not the real service): contacts, SMS and call-log record sync
 * (sync/addressBook, sync/smsLog, sync/callLog). Each account's items are kept per kind with a
 * server id (sid) and a change sequence (ts); a request applies the uploaded items (jsonData, or
 * the gzip "file" part when zip=1) and the deleteId list, then pages out every change after the
 * client's (ts, id) cursor, deletions marked delete=-1. An item's cid is only handed back to the
 * session that uploaded it. Status 0 is success, 103 a bad token.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class SyncEndpoints {
	/**
	 * Items in one reply; "next" asks the client for another round.
	 */
	static final int PAGE = 50;

	static class Item {
		long sid;
		long ts;
		long cid;
		String uploader;
		boolean deleted;
		JsonObject body;
	}

	/**
	 * One account's items of one kind, in change order.
	 */
	static class Store {
		final List<Item> items = new ArrayList<Item>();
		long seq;
		long nextSid = 1;

		Item find(long sid) {
			for (Item item : items) {
				if (item.sid == sid) {
					return item;
				}
			}
			return null;
		}

		void touch(Item item) {
			items.remove(item);
			item.ts = ++seq;
			items.add(item);
		}
	}

	static void register(StubServer server) {
		for (String kind : new String[] {"addressBook", "smsLog", "callLog"}) {
			Kind endpoint = new Kind(server.accounts, kind);
			server.syncKinds.put(kind, endpoint);
			server.route("/sync/sync/" + kind, endpoint);
		}
	}

	static class Kind implements StubServer.Endpoint {
		final Accounts accounts;
		final String kind;
		final Map<String, Store> stores = new HashMap<String, Store>();

		Kind(Accounts accounts, String kind) {
			this.accounts = accounts;
			this.kind = kind;
		}

		@Override
		public void handle(StubServer.Call call) throws IOException {
			JsonObject reply = new JsonObject();
			Accounts.User user = accounts.checkToken(call.get("username"), call.get("token"));
			if (user == null) {
				reply.addProperty("status", 103);
				call.json(reply);
				return;
			}
			String token = call.get("token");
			synchronized (this) {
				Store store = stores.get(user.username);
				if (store == null) {
					store = new Store();
					stores.put(user.username, store);
				}
				for (JsonElement element : uploads(call)) {
					save(store, element.getAsJsonObject(), token);
				}
				if (!call.get("deleteId").isEmpty()) {
					for (JsonElement sid : JsonParser.parseString(call.get("deleteId")).getAsJsonArray()) {
						Item item = store.find(sid.getAsLong());
						if (item != null && !item.deleted) {
							item.deleted = true;
							store.touch(item);
						}
					}
				}
				page(store, parseLong(call.get("ts")), parseLong(call.get("id")), token, reply);
			}
			reply.addProperty("status", 0);
			call.json(reply);
		}

		JsonArray uploads(StubServer.Call call) throws IOException {
			String json = call.get("jsonData");
			byte[] file = call.files.get("file");
			if ("1".equals(call.get("zip")) && file != null) {
				json = new String(StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(file))),
						StandardCharsets.UTF_8);
			}
			return json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
		}

		/**
		 * Updates the item of the upload's sid, or one with the same content, or adds a new one.
		 */
		void save(Store store, JsonObject upload, String token) {
			long sid = upload.has("sid") ? upload.get("sid").getAsLong() : 0;
			long cid = upload.has("cid") ? upload.get("cid").getAsLong() : 0;
			JsonObject body = upload.deepCopy();
			body.remove("sid");
			body.remove("cid");
			Item item = sid > 0 ? store.find(sid) : null;
			if (item == null) {
				for (Item known : store.items) {
					if (!known.deleted && known.body.equals(body)) {
						item = known;
					}
				}
			}
			if (item == null) {
				item = new Item();
				item.sid = store.nextSid++;
				store.items.add(item);
			}
			item.body = body;
			item.deleted = false;
			item.cid = cid;
			item.uploader = token;
			store.touch(item);
		}

		void page(Store store, long ts, long id, String token, JsonObject reply) {
			JsonArray list = new JsonArray();
			boolean more = false;
			int live = 0;
			for (Item item : store.items) {
				if (!item.deleted) {
					live++;
				}
				if (item.ts < ts || (item.ts == ts && item.sid <= id)) {
					continue;
				}
				if (list.size() == PAGE) {
					more = true;
					continue;
				}
				JsonObject out = item.body.deepCopy();
				out.addProperty("sid", item.sid);
				if (item.cid > 0 && token.equals(item.uploader)) {
					out.addProperty("cid", item.cid);
				}
				if (item.deleted) {
					out.addProperty("delete", -1);
				}
				list.add(out);
				ts = item.ts;
				id = item.sid;
			}
			reply.addProperty("ts", ts);
			reply.addProperty("id", id);
			reply.addProperty("next", more ? 1 : 0);
			reply.addProperty("amount", live);
			reply.add("list", list);
		}

		/**
		 * Bytes of the account's items that are not deleted, as their JSON.
		 */
		synchronized long used(String username) {
			Store store = stores.get(username);
			if (store == null) {
				return 0;
			}
			long used = 0;
			for (Item item : store.items) {
				if (!item.deleted) {
					used += item.body.toString().getBytes(StandardCharsets.UTF_8).length;
				}
			}
			return used;
		}

		static long parseLong(String value) {
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
