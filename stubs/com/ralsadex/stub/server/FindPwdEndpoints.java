/*
 * Part of the server stand-in (not the real service): finding and resetting a password (by a code
 * sent to the email or phone, or by the safe-question answers) and binding an email or phone,
 * answered in the status codes the app's requests read (1 is success).
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class FindPwdEndpoints {

	static void register(final StubServer server) {
		final Accounts accounts = server.accounts;
		// Username to the safe code that may reset its password once.
		final Map<String, String> safeCodes = new HashMap<String, String>();
		// Username to the email or phone it asked to bind, as {type, value}.
		final Map<String, String[]> binds = new HashMap<String, String[]>();

		server.route("/account/auth", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String name = call.get("name");
				Accounts.User user = byName(accounts, name);
				JsonObject reply = new JsonObject();
				reply.addProperty("status", user == null ? 0 : 1);
				if (user != null) {
					JsonObject data = new JsonObject();
					data.addProperty("type", name.equals(user.username) ? user.type : name.equals(user.email) ? 2 : 3);
					data.addProperty("account", name);
					reply.add("data", data);
				}
				call.json(reply);
			}
		});

		server.route("/account/startFindPwdBackNoCaptcha", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				call.json(status(sendToUser(accounts, call.get("username"))));
			}
		});

		server.route("/account/startFindPwdBack", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				if (!accounts.checkCaptcha(call.get("captchakey"), call.get("captchadata"))) {
					call.json(status(0));
				} else {
					call.json(status(sendToUser(accounts, call.get("username"))));
				}
			}
		});

		server.route("/account/checkSafeCode", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String username = call.get("username");
				String code = call.get("safecode");
				boolean right;
				synchronized (accounts) {
					right = !code.isEmpty() && code.equals(accounts.sentCodes.get(username));
					if (right) {
						safeCodes.put(username, code);
					}
				}
				call.json(status(right ? 1 : -1));
			}
		});

		server.route("/account/getQids", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = byName(accounts, call.get("username"));
				if (user == null || user.qids.isEmpty()) {
					call.json(status(0));
					return;
				}
				JsonObject reply = status(1);
				JsonArray ids = new JsonArray();
				for (String id : user.qids.split(",")) {
					ids.add(Integer.parseInt(id.trim()));
				}
				reply.add("data", ids);
				call.json(reply);
			}
		});

		server.route("/account/getSafeCodeByAsw", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String username = call.get("username");
				Accounts.User user = byName(accounts, username);
				if (user == null || user.qids.isEmpty() || !user.qids.equals(call.get("qids"))
						|| !user.answers.equals(call.get("answers"))) {
					call.json(status(0));
					return;
				}
				String code = accounts.newSecret(16);
				synchronized (accounts) {
					safeCodes.put(username, code);
				}
				JsonObject reply = status(1);
				reply.addProperty("data", code);
				call.json(reply);
			}
		});

		server.route("/account/updatePwdBySafeCode", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String username = call.get("username");
				String password = call.get("newPassword");
				Accounts.User user = byName(accounts, username);
				JsonObject reply;
				synchronized (accounts) {
					if (user == null || !call.get("safecode").equals(safeCodes.get(username))) {
						reply = status(0);
						reply.addProperty("msg", "error safe code");
					} else if (password.length() < 6 || password.length() > 16) {
						reply = status(0);
						reply.addProperty("msg", "error password format");
					} else {
						safeCodes.remove(username);
						user.password = password;
						user.failures = 0;
						user.updateTime = System.currentTimeMillis();
						reply = status(1);
					}
				}
				call.json(reply);
			}
		});

		server.route("/account/applybindNoCaptcha", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user != null) {
					call.json(status(applyBind(accounts, binds, user, call)));
				}
			}
		});

		server.route("/account/applybind", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user == null) {
					return;
				}
				boolean passed = accounts.checkCaptcha(call.get("captchakey"), call.get("captchadata"));
				call.json(status(passed ? applyBind(accounts, binds, user, call) : 0));
			}
		});

		server.route("/account/bindInfo", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user == null) {
					return;
				}
				int status = -1;
				synchronized (accounts) {
					String[] bind = binds.get(user.username);
					if (bind != null && call.get("validcode").equals(accounts.sentCodes.get(bind[1]))) {
						binds.remove(user.username);
						if ("2".equals(bind[0])) {
							user.email = bind[1];
						} else {
							user.phone = bind[1];
						}
						user.status = 2;
						user.updateTime = System.currentTimeMillis();
						status = 1;
					}
				}
				call.json(status(status));
			}
		});
	}

	/**
	 * The user with this username, or with it as their email or phone.
	 */
	static Accounts.User byName(Accounts accounts, String name) {
		synchronized (accounts) {
			for (Accounts.User user : accounts.users.values()) {
				if (!name.isEmpty() && (name.equals(user.username) || name.equals(user.email) || name.equals(user.phone))) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * Sends a code to an email or phone that names an account: 1, or 3 for an unknown name.
	 */
	static int sendToUser(Accounts accounts, String name) {
		Accounts.User user = byName(accounts, name);
		if (user == null || (!name.equals(user.email) && !name.equals(user.phone))) {
			return 3;
		}
		accounts.sendCode(name);
		return 1;
	}

	/**
	 * Sends a code to the email (type 2) or phone (type 3) to bind: 1, or 2 when it is taken.
	 */
	static int applyBind(Accounts accounts, Map<String, String[]> binds, Accounts.User user, StubServer.Call call) {
		String type = call.get("type");
		String value = call.get("value");
		if (!"2".equals(type) && !"3".equals(type) || value.isEmpty()) {
			return -5;
		}
		if (byName(accounts, value) != null) {
			return 2;
		}
		synchronized (accounts) {
			binds.put(user.username, new String[] {type, value});
		}
		accounts.sendCode(value);
		return 1;
	}

	static JsonObject status(int status) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status);
		return reply;
	}
}
