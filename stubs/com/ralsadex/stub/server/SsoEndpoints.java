/*
 * Part of the server stand-in (not the real service): sign-in for other apps. Keeps which apps each
 * user authorized and the SSO tokens issued to them. Status 1 is success, 102 an invalid account
 * token, 11 a missing appId, 21 an app the user has not authorized.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SsoEndpoints {

	static void register(final StubServer server) {
		final Accounts accounts = server.accounts;
		// username to the appIds the user authorized; SSO token to "username appId"
		final Map<String, Set<String>> authorized = new HashMap<String, Set<String>>();
		final Map<String, String> ssoTokens = new HashMap<String, String>();

		abstract class SsoEndpoint implements StubServer.Endpoint {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				JsonObject reply = new JsonObject();
				Accounts.User user = accounts.checkToken(call.get("username"), call.get("token"));
				String appId = call.get("appId");
				if (user == null) {
					reply.addProperty("status", 102);
				} else if (appId.isEmpty()) {
					reply.addProperty("status", 11);
				} else {
					synchronized (authorized) {
						Set<String> apps = authorized.get(user.username);
						if (apps == null) {
							apps = new HashSet<String>();
							authorized.put(user.username, apps);
						}
						reply.addProperty("status", answer(apps, appId));
						if (reply.get("status").getAsInt() == 1 && issuesToken()) {
							String token = accounts.newSecret(32);
							ssoTokens.put(token, user.username + " " + appId);
							reply.addProperty("ssotoken", token);
						}
					}
				}
				call.json(reply);
			}

			boolean issuesToken() {
				return true;
			}

			abstract int answer(Set<String> apps, String appId);
		}

		// Silent sign-in (bound service, NO_UI types): authorizes the app and issues a token at once.
		server.route("/account/ssoAuthToken", new SsoEndpoint() {
			@Override
			int answer(Set<String> apps, String appId) {
				apps.add(appId);
				return 1;
			}
		});

		server.route("/account/ssoToken", new SsoEndpoint() {
			@Override
			int answer(Set<String> apps, String appId) {
				return apps.contains(appId) ? 1 : 21;
			}
		});

		// 13: the app was already authorized.
		server.route("/account/ssoAuth", new SsoEndpoint() {
			@Override
			boolean issuesToken() {
				return false;
			}

			@Override
			int answer(Set<String> apps, String appId) {
				return apps.add(appId) ? 1 : 13;
			}
		});

		// -1: not authorized yet.
		server.route("/account/checkSsoAuth", new SsoEndpoint() {
			@Override
			boolean issuesToken() {
				return false;
			}

			@Override
			int answer(Set<String> apps, String appId) {
				return apps.contains(appId) ? 1 : -1;
			}
		});
	}
}
