/*
 * Part of the server stand-in (not the real service): after registering, suggested free ids
 * (groupOfNumber), the activation code sent to an email or phone with or without a captcha,
 * activation with that code, and the first security questions of an account.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.security.SecureRandom;

class RegisterEndpoints {

	static void register(final StubServer server) {
		final Accounts accounts = server.accounts;
		final SecureRandom random = new SecureRandom();

		// Six ids of eight digits that no user holds.
		server.route("/account/groupOfNumber", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				JsonArray ids = new JsonArray();
				while (ids.size() < 6) {
					String id = String.valueOf(10000000 + random.nextInt(90000000));
					if (accounts.find(id) == null && !ids.contains(new JsonPrimitive(id))) {
						ids.add(id);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("status", 1);
				reply.add("data", ids);
				call.json(reply);
			}
		});

		// 1 sent; -5 when the captcha is wrong.
		server.route("/account/sendactcode", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user != null) {
					boolean passed = accounts.checkCaptcha(call.get("captchakey"), call.get("captchadata"));
					if (passed) {
						accounts.sendCode(user.username);
					}
					reply(call, passed ? 1 : -5);
				}
			}
		});

		server.route("/account/sendactcodeNoCaptcha", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user != null) {
					accounts.sendCode(user.username);
					reply(call, 1);
				}
			}
		});

		// 1 activated (the user's status becomes 2, verified); 103 when the code is not the last one sent.
		server.route("/account/activation", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user != null) {
					String sent;
					synchronized (accounts) {
						sent = accounts.sentCodes.get(user.username);
						if (sent != null && sent.equals(call.get("validcode"))) {
							accounts.sentCodes.remove(user.username);
							user.status = 2;
						}
					}
					reply(call, sent != null && sent.equals(call.get("validcode")) ? 1 : 103);
				}
			}
		});

		// Two different question ids from 100 up and an answer to each (the app checks their length); else 0.
		server.route("/account/setsafequestions", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = AccountEndpoints.signedIn(accounts, call);
				if (user != null) {
					String[] qids = call.get("qids").split(",");
					String[] answers = call.get("answers").split(",", -1);
					boolean valid = qids.length == 2 && answers.length == 2 && !qids[0].equals(qids[1]);
					for (int i = 0; valid && i < 2; i++) {
						valid = AccountEndpoints.parseInt(qids[i]) >= 100
								&& !answers[i].isEmpty();
					}
					if (valid) {
						synchronized (accounts) {
							user.qids = call.get("qids");
							user.answers = call.get("answers");
						}
					}
					reply(call, valid ? 1 : 0);
				}
			}
		});
	}

	private static void reply(StubServer.Call call, int status) throws IOException {
		call.json(FindPwdEndpoints.status(status));
	}
}
