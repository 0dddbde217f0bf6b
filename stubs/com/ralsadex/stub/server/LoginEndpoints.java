/*
 * Part of the server stand-in (not the real service): third-party sign-in. The providers are not
 * rebuilt: a third-party user is the pair of platform type (1-7) and the id the provider vouches
 * for (the SDK's openId, or the name typed on the web login page), and gets an ID account of its
 * own on first sign-in.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class LoginEndpoints {

	static void register(final StubServer server) {
		final Accounts accounts = server.accounts;
		// "type:id" to its account's username.
		final Map<String, String> linked = new HashMap<String, String>();

		// The SDK path: the app hands over the provider's openId and access token.
		server.route("/account/thirdParty/userinfo", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String openId = call.get("accessToken").isEmpty() ? "" : call.get("openId");
				call.json(signIn(accounts, linked, call.get("type"), openId));
			}
		});

		// The web path: GET shows the provider's sign-in form; its POST answers with the page that
		// hands the session reply to the app's JS bridge as Base64 of GZIP'd UTF-8 JSON.
		server.route("/account/thirdParty/login", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String type = call.get("type");
				String page;
				if ("GET".equals(call.exchange.getRequestMethod())) {
					page = "<form method=\"post\"><input type=\"hidden\" name=\"type\" value=\"" + type.replaceAll("\\D", "")
							+ "\"><input name=\"account\"><input type=\"submit\" value=\"Sign in\"></form>";
				} else {
					JsonObject reply = signIn(accounts, linked, type, call.get("account"));
					ByteArrayOutputStream packed = new ByteArrayOutputStream();
					GZIPOutputStream zip = new GZIPOutputStream(packed);
					zip.write(reply.toString().getBytes(StandardCharsets.UTF_8));
					zip.close();
					page = "<script>UserCenter_TP_Login.onLoginResult(\""
							+ Base64.getEncoder().encodeToString(packed.toByteArray()) + "\");</script>";
				}
				call.send(200, "text/html; charset=utf-8", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/**
	 * The session reply for the third-party user, made on first sign-in: status 17 for an unknown
	 * platform, 31 when the provider vouches for nobody.
	 */
	static JsonObject signIn(Accounts accounts, Map<String, String> linked, String type, String id) {
		JsonObject reply = new JsonObject();
		int platform = AccountEndpoints.parseInt(type);
		if (platform < 1 || platform > 7) {
			reply.addProperty("status", 17);
		} else if (id.isEmpty()) {
			reply.addProperty("status", 31);
		} else {
			Accounts.User user;
			synchronized (accounts) {
				String username = linked.get(platform + ":" + id);
				user = username == null ? null : accounts.find(username);
				if (user == null) {
					user = accounts.add(String.valueOf(6000000000L + accounts.users.size()), accounts.newSecret(16), 1);
					user.platform = platform;
					linked.put(platform + ":" + id, user.username);
				}
			}
			reply.addProperty("status", 1);
			accounts.issueTokens(user, reply);
			reply.add("user", user.toJson());
		}
		return reply;
	}

	/**
	 * The text a captcha shows, as the user reads it from its picture.
	 */
	public static String captchaText(StubServer server, String key) {
		return server.accounts.captchaText(key);
	}
}
