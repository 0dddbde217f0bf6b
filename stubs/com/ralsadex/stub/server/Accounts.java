/*
 * Part of the server stand-in (not the real service): the users, their tokens and the login
 * captchas, held in memory.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Accounts {
	/**
	 * Failed passwords after which a login needs a captcha.
	 */
	static final int CAPTCHA_AFTER = 3;
	static final long REFRESH_LIFETIME = 30L * 24 * 3600 * 1000;

	public static class User {
		public long id;
		public String username;
		public String password;
		public int type;
		public String nickname = "";
		public String headpic = "";
		public int status = 1;
		public String phone = "";
		public String email = "";
		public String sex = "";
		public String birthday = "";
		public long createTime;
		public long updateTime;
		public int failures;
		/**
		 * The third-party platform (1-7) of a user who signs in through one, else 0.
		 */
		public int platform;
		/**
		 * Safe-question ids ("101,103") and their answers ("a1,a2"), as setsafequestions sends them.
		 */
		public String qids = "";
		public String answers = "";

		public JsonObject toJson() {
			JsonObject user = new JsonObject();
			user.addProperty("id", id);
			user.addProperty("nickname", nickname);
			user.addProperty("username", username);
			user.addProperty("headpic", headpic);
			user.addProperty("status", status);
			user.addProperty("type", type);
			user.addProperty("createTime", createTime);
			user.addProperty("updateTime", updateTime);
			user.addProperty("phone", phone);
			user.addProperty("email", email);
			user.addProperty("sex", sex);
			user.addProperty("birthday", birthday);
			user.addProperty("platform", platform);
			user.add("question", new JsonArray());
			return user;
		}
	}

	static class Token {
		final String username;
		final long expires;

		Token(String username, long expires) {
			this.username = username;
			this.expires = expires;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final long tokenLifetime;
	private long nextId = 10001;
	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, Token> tokens = new HashMap<String, Token>();
	final Map<String, Token> refreshTokens = new HashMap<String, Token>();
	/**
	 * Captcha key to the text it shows.
	 */
	final Map<String, String> captchas = new HashMap<String, String>();
	/**
	 * Email or phone to the last code sent to it (by mail or SMS in the real service).
	 */
	final Map<String, String> sentCodes = new HashMap<String, String>();

	Accounts(long tokenLifetime) {
		this.tokenLifetime = tokenLifetime;
	}

	synchronized User add(String username, String password, int type) {
		User user = new User();
		user.id = nextId++;
		user.username = username;
		user.password = password;
		user.type = type;
		if (type == 2) {
			user.email = username;
		} else if (type == 3) {
			user.phone = username;
		}
		user.createTime = user.updateTime = System.currentTimeMillis();
		users.put(username, user);
		return user;
	}

	synchronized User find(String username) {
		return users.get(username);
	}

	String newSecret(int length) {
		StringBuilder sb = new StringBuilder();
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/**
	 * Issues a token pair and writes it into reply as "token" and "refreshtoken".
	 */
	synchronized void issueTokens(User user, JsonObject reply) {
		String token = newSecret(32);
		String refresh = newSecret(32);
		long now = System.currentTimeMillis();
		tokens.put(token, new Token(user.username, now + tokenLifetime));
		refreshTokens.put(refresh, new Token(user.username, now + REFRESH_LIFETIME));
		reply.addProperty("token", token);
		reply.addProperty("refreshtoken", refresh);
	}

	/**
	 * The user the token was issued to, or null when it is unknown, expired or someone else's.
	 */
	synchronized User checkToken(String username, String token) {
		Token t = tokens.get(token);
		if (t == null || t.expires < System.currentTimeMillis() || !t.username.equals(username)) {
			return null;
		}
		return users.get(username);
	}

	/**
	 * Spends the refresh token; returns its user, or null when it isn't valid for username.
	 */
	synchronized User useRefreshToken(String username, String refresh) {
		Token t = refreshTokens.remove(refresh);
		if (t == null || t.expires < System.currentTimeMillis() || !t.username.equals(username)) {
			return null;
		}
		return users.get(username);
	}

	synchronized boolean revoke(String username, String token) {
		Token t = tokens.get(token);
		if (t == null || !t.username.equals(username)) {
			return false;
		}
		tokens.remove(token);
		return true;
	}

	/**
	 * A new captcha, written into reply as data{key, url}; url is where its picture is served.
	 */
	synchronized void newCaptcha(String origin, JsonObject reply) {
		String key = newSecret(16);
		captchas.put(key, newSecret(4));
		JsonObject data = new JsonObject();
		data.addProperty("key", key);
		data.addProperty("url", origin + "/account/getcaptchapic?key=" + key);
		reply.add("data", data);
	}

	/**
	 * A new six-digit code for the email or phone to, kept in sentCodes.
	 */
	synchronized String sendCode(String to) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		sentCodes.put(to, code);
		return code;
	}

	synchronized String captchaText(String key) {
		return captchas.get(key);
	}

	/**
	 * A captcha can be answered once; the text is compared ignoring case.
	 */
	synchronized boolean checkCaptcha(String key, String text) {
		String expected = captchas.remove(key);
		return expected != null && expected.equalsIgnoreCase(text);
	}
}
