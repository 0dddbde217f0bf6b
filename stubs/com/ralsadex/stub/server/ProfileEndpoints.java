/*
 * Part of the server stand-in (not the real service): the profile endpoints (update user info,
 * head image upload and serving, bind-name check, password change) and the storage space info
 * (each part counted from what the stand-in holds for the user),
 * answered in the status codes the app's requests read (1 is success).
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class ProfileEndpoints {
	static final long GIB = 1024L * 1024 * 1024;

	/**
	 * A verified account (status 2) has 2 GiB, others 1 GiB.
	 */
	static long allSpace(Accounts.User user) {
		return user.status == 2 ? 2 * GIB : GIB;
	}

	static void register(final StubServer server) {
		final Accounts accounts = server.accounts;
		// Head image bytes by username.
		final Map<String, byte[]> headImages = new HashMap<String, byte[]>();

		server.route("/account/updateuserinfo", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user == null) {
					return;
				}
				JsonObject reply = new JsonObject();
				String nickname = call.get("nickname");
				if (!nickname.isEmpty() && (nickname.length() < 3 || nickname.length() > 100)) {
					reply.addProperty("status", -1);
				} else {
					synchronized (accounts) {
						user.nickname = nickname;
						user.sex = call.get("sex");
						user.birthday = call.get("birthday");
						user.updateTime = System.currentTimeMillis();
					}
					reply.addProperty("status", 1);
					reply.add("user", user.toJson());
				}
				call.json(reply);
			}
		});

		server.route("/account/uploadpic", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user == null) {
					return;
				}
				JsonObject reply = new JsonObject();
				byte[] image = call.files.get("file");
				if (image == null || image.length == 0) {
					reply.addProperty("status", 0);
				} else {
					synchronized (headImages) {
						headImages.put(user.username, image);
					}
					user.headpic = server.getOrigin() + "/account/headpic?username=" + user.username;
					reply.addProperty("status", 1);
					reply.addProperty("url", user.headpic);
				}
				call.json(reply);
			}
		});

		// The head image an upload answered the URL of.
		server.route("/account/headpic", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				byte[] image;
				synchronized (headImages) {
					image = headImages.get(call.get("username"));
				}
				if (image == null) {
					call.status(404);
				} else {
					call.send(200, "image/jpeg", image);
				}
			}
		});

		// Status 1 when no account uses the name as its username, email or phone.
		server.route("/account/checkBindName", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				if (AccountEndpoints.signedIn(accounts, call) == null) {
					return;
				}
				String name = call.get("bindName");
				boolean used = false;
				synchronized (accounts) {
					for (Accounts.User user : accounts.users.values()) {
						used |= name.equals(user.username) || name.equals(user.email) || name.equals(user.phone);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("status", name.isEmpty() || used ? -1 : 1);
				call.json(reply);
			}
		});

		server.route("/account/updatePwd", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user == null) {
					return;
				}
				String password = call.get("password");
				String newPassword = call.get("newPassword");
				int status;
				synchronized (accounts) {
					if (password.isEmpty()) {
						status = 11;
					} else if (!password.equals(user.password)) {
						status = 12;
					} else if (newPassword.length() < 6 || newPassword.length() > 16) {
						status = 0;
					} else {
						user.password = newPassword;
						status = 1;
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("status", status);
				call.json(reply);
			}
		});

		// The space of the account, and what its head image, album and synced records use of it.
		server.route("/sync/albumsync/getspaceinfo", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user == null) {
					return;
				}
				byte[] image;
				synchronized (headImages) {
					image = headImages.get(user.username);
				}
				long album;
				synchronized (server.albums) {
					AlbumEndpoints.Album held = server.albums.get(String.valueOf(user.id));
					album = held == null ? 0 : held.used();
				}
				long contacts = server.syncKinds.get("addressBook").used(user.username);
				long sms = server.syncKinds.get("smsLog").used(user.username);
				long calls = server.syncKinds.get("callLog").used(user.username);
				JsonObject data = new JsonObject();
				data.addProperty("allspace", allSpace(user));
				data.addProperty("usedspace", (image == null ? 0 : image.length) + album + contacts + sms + calls);
				data.addProperty("albumspace", album);
				data.addProperty("addressbookspace", contacts);
				data.addProperty("smsspace", sms);
				data.addProperty("callspace", calls);
				JsonObject reply = new JsonObject();
				reply.addProperty("status", 1);
				reply.addProperty("verified", user.status == 2);
				reply.add("data", data);
				call.json(reply);
			}
		});
	}
}
