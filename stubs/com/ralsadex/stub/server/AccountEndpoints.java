/*
 * Part of the server stand-in (not the real service): the account endpoints, answered in the
 * status codes the app's requests read (1 is success).
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class AccountEndpoints {

	static void register(final StubServer server) {
		final Accounts accounts = server.accounts;

		server.route("/account/register", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String username = call.get("username");
				String password = call.get("password");
				int type = parseInt(call.get("type"));
				JsonObject reply = new JsonObject();
				int status;
				if (type < 1 || type > 3) {
					status = 17;
				} else if (password.length() < 6 || password.length() > 16) {
					status = 4;
				} else if (type == 1 && !username.matches("\\d{4,12}")) {
					status = 11;
				} else if (type == 2 && !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					status = 5;
				} else if (type == 3 && !username.matches("1\\d{10}")) {
					status = 7;
				} else if (accounts.find(username) != null) {
					status = 2;
				} else {
					Accounts.User user = accounts.add(username, password, type);
					accounts.issueTokens(user, reply);
					reply.add("user", user.toJson());
					if ("1".equals(call.get("isSend"))) {
						accounts.sendCode(username);
					}
					status = 1;
				}
				reply.addProperty("status", status);
				call.json(reply);
			}
		});

		// After CAPTCHA_AFTER wrong passwords the user must answer a captcha: status -4 with a new
		// one until the answer is right. A wrong password always comes with a new captcha, which the app
		// shows at once.
		server.route("/account/login", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				JsonObject reply = new JsonObject();
				Accounts.User user = accounts.find(call.get("username"));
				if (user == null) {
					reply.addProperty("status", 112);
				} else if (user.failures >= Accounts.CAPTCHA_AFTER
						&& !accounts.checkCaptcha(call.get("captchakey"), call.get("captchadata"))) {
					reply.addProperty("status", -4);
					accounts.newCaptcha(server.getOrigin(), reply);
				} else if (!user.password.equals(call.get("password"))) {
					reply.addProperty("status", -1);
					user.failures++;
					accounts.newCaptcha(server.getOrigin(), reply);
				} else {
					user.failures = 0;
					reply.addProperty("status", 1);
					accounts.issueTokens(user, reply);
					reply.add("user", user.toJson());
				}
				call.json(reply);
			}
		});

		// A new captcha on its own: {status, key, url}.
		server.route("/account/getcaptcha", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				JsonObject reply = new JsonObject();
				accounts.newCaptcha(server.getOrigin(), reply);
				reply = reply.getAsJsonObject("data");
				reply.addProperty("status", 1);
				call.json(reply);
			}
		});

		// Checks a typed captcha without using it up: the request it guards answers it once.
		server.route("/account/checkcaptcha", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String text = accounts.captchaText(call.get("key"));
				JsonObject reply = new JsonObject();
				reply.addProperty("status", text != null && text.equalsIgnoreCase(call.get("data")) ? 1 : 0);
				call.json(reply);
			}
		});

		// The picture of a captcha handed out with a login reply.
		server.route("/account/getcaptchapic", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String text = accounts.captchaText(call.get("key"));
				if (text == null) {
					call.status(404);
					return;
				}
				BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 120, 48);
				g.setColor(Color.DARK_GRAY);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
				g.drawString(text, 14, 36);
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				call.send(200, "image/png", png.toByteArray());
			}
		});

		server.route("/account/logout", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				JsonObject reply = new JsonObject();
				reply.addProperty("status", accounts.revoke(call.get("username"), call.get("token")) ? 1 : 0);
				call.json(reply);
			}
		});

		server.route("/account/refreshtoken", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				JsonObject reply = new JsonObject();
				Accounts.User user = accounts.useRefreshToken(call.get("username"), call.get("refreshtoken"));
				if (user == null) {
					reply.addProperty("status", -1);
				} else {
					reply.addProperty("status", 1);
					accounts.issueTokens(user, reply);
					reply.add("user", user.toJson());
				}
				call.json(reply);
			}
		});

		server.route("/account/getuserinfo", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Accounts.User user = signedIn(accounts, call);
				if (user != null) {
					JsonObject reply = new JsonObject();
					reply.addProperty("status", 1);
					reply.add("user", user.toJson());
					call.json(reply);
				}
			}
		});
	}

	/**
	 * The user whose username and token the call carries; otherwise answers 401 (the token is not
	 * valid, the app refreshes it) and returns null.
	 */
	static Accounts.User signedIn(Accounts accounts, StubServer.Call call) throws IOException {
		Accounts.User user = accounts.checkToken(call.get("username"), call.get("token"));
		if (user == null) {
			call.status(401);
		}
		return user;
	}

	static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
