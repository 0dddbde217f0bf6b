/*
 * Keeps one account manager per KeyValueStore, caching it under the key "account", and persists
 * the signed-in user and its sessions to the private file ".account". Loading reads a magic number
 * and a version, then the AccountInfo, then a count of parcel-marshalled sessions. The session
 * keyed by Integer.MAX_VALUE becomes the current one. Login, token refresh and restore all go
 * through setState, which posts an AccountStateChange on each real transition. saveAccount writes
 * nothing unless the state counts as authorized, so callers set the state first. Logout saves the
 * info to a per-user file, clears memory and deletes ".account".
 */
package com.ralsadex.base.session;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.LooperCenter;
import com.ralsadex.base.utils.ParcelUtils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.BinaryIoUtils;
import com.ralsadex.framework.util.CollectionUtils;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountManager2 {
	/**
	 * Holds the singleton and supplies the Context used for every file operation.
	 */
	final KeyValueStore cache;
	/**
	 * Guards only reads and writes of state; the other fields are touched without it.
	 */
	final Object lock = new Object();
	AccountState state = AccountState.none;
	/**
	 * Sessions keyed by their status value; the current login always uses Integer.MAX_VALUE as its
	 * key.
	 */
	SparseArray<AccountSession> sessions;
	AccountInfo accountInfo;
	AccountSession accountSession;
	private AccountCallback listener;
	/**
	 * Registered in the constructor under "TokenValid" so a valid-token notice triggers refresh()
	 * while authorized.
	 */
	private KeyedListener<ResponseData> notificationListener = new TokenValidListener(this);
	
	private AccountManager2(KeyValueStore cache){
		this.cache = cache;
		sessions = new SparseArray<AccountSession>(4);
		NotificationCenter.getInstance().addListener("TokenValid", notificationListener);
	}

	/**
	 * Static synchronized, so two callers cannot both see an empty cache and build two managers.
	 * loadAccount runs only for a new instance, and any restore callback is skipped because no
	 * listener is set yet.
	 */
	public static synchronized AccountManager2 getInstance(KeyValueStore cache){
		AccountManager2 instance = (AccountManager2)cache.get("account");
		if (instance == null) {
			instance = new AccountManager2(cache);
			cache.put("account", instance);
			instance.loadAccount();
			Logger.info("AccountManager", "load account");
		}
		return instance;
	}

	/**
	 * Sets the callback before loadAccount, so a restored valid session can post AccountReadyTask
	 * to this listener. If an instance already exists, the callback is ignored.
	 */
	public static synchronized AccountManager2 getInstance(KeyValueStore cache, AccountCallback callback) {
		AccountManager2 instance = (AccountManager2) cache.get("account");
		if (instance == null) {
			instance = new AccountManager2(cache);
			instance.setListener(callback);
			cache.put("account", instance);
			instance.loadAccount();
			Logger.info("AccountManager", "load account");
		}

		return instance;
	}
	
	/**
	 * Posted while setState still holds the lock, so receivers run before the lock is released if
	 * the post is synchronous.
	 */
	private void notifyStateChanged(AccountState current, AccountState last, AccountInfo accountInfo) {
		final AccountStateChange change = new AccountStateChange();
		change.fromState = last;
		change.toState = current;
		change.accountInfo = accountInfo;
		
		NotificationCenter.getInstance().post(change);
	}

	public AccountState getState() {
		synchronized (lock) {
			return this.state;
		}
	}

	public void setState(AccountState newState) {
		synchronized (lock) {
			// Same-state calls are dropped, so repeated authorized transitions from addTickets
			// post no duplicate notice.
			if (!newState.equals(state)) {
				AccountState last = state;
				state = newState;
				notifyStateChanged(newState, last, accountInfo);
			}
		}
	}

	public void setListener(AccountCallback listener) {
		this.listener = listener;
	}

	public void setVerifyStatus(boolean status) {
		// Saves only on a real change; with no account loaded the flag is ignored.
		if (accountInfo != null && accountInfo.verifyStatus != status) {
			this.accountInfo.verifyStatus = status;
			saveAccount();
		}

	}
	
	/**
	 * 以token和refreshToken建立新的会话，并异步通知登录结果
	 */
	void startSession(AccountInfo info, String token, String refreshToken, int errorCode) {
		this.accountInfo = info;
		
		final AccountSession newSession = new AccountSession();
		// Integer.MAX_VALUE marks the current session; readInfoAndSessions uses this value to pick
		// it back out.
		newSession.status = Integer.MAX_VALUE;
		newSession.timestamp = -1L;
		
		Ticket ticketToken = new Ticket();
		ticketToken.issueTime = System.currentTimeMillis();
		// The multiplication is done in long arithmetic, 100000 × 31536000 = 3153600000000 ms
		// added to now, so it does not overflow int.
		ticketToken.expireTime = System.currentTimeMillis() + 100000L * 31536000L;
		// Type 0 is the access token that readInfoAndSessions looks up with findTicket(0); type 1
		// is the refresh token.
		ticketToken.type = 0;
		try {
			ticketToken.token = token.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		Ticket ticketRefreshToken = new Ticket();
		ticketRefreshToken.issueTime = System.currentTimeMillis();
		ticketRefreshToken.expireTime = System.currentTimeMillis() + 100000L * 31536000L;
		ticketRefreshToken.type = 1;
		try {
			ticketRefreshToken.token = refreshToken.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		newSession.tickets = new CopyOnWriteArrayList<Ticket>();
		newSession.tickets.add(ticketToken);
		newSession.tickets.add(ticketRefreshToken);

		this.accountSession = newSession;
		// Replaces any previous session stored under the same key.
		sessions.put(accountSession.status, this.accountSession);
		// 更新最新的sessions；更新登录状态为成功；存储info和sessions
		setState(AccountState.authorized);
		this.saveAccount();
		if (listener != null) {
			AccountInfo accountInfo = this.accountInfo;
			// The callback runs on the "io" looper and gets errorCode; LoginProvider passes 2.
			LooperCenter.getInstance().post("io", new LoginResultTask(this,listener, accountInfo,errorCode));
		}
	}

	/**
	 * Appends new tickets to the current session without removing the older ones. Does nothing
	 * when there is no session. The refresh token is optional here.
	 */
	void addTickets(String token, String refreshToken) {
		if (this.accountSession != null) {
			Ticket ticketToken = new Ticket();
			ticketToken.issueTime = System.currentTimeMillis();
			ticketToken.expireTime = System.currentTimeMillis() + 100000L * 31536000L;
			ticketToken.type = 0;
			try {
				ticketToken.token = token.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			accountSession.tickets.add(ticketToken);

			if (!TextUtils.isEmpty(refreshToken)) {
				Ticket ticketRefreshToken = new Ticket();
				ticketRefreshToken.issueTime = System.currentTimeMillis();
				ticketRefreshToken.expireTime = System.currentTimeMillis() + 100000L * 31536000L;
				ticketRefreshToken.type = 1;
				try {
					ticketRefreshToken.token = refreshToken.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
				}
				accountSession.tickets.add(ticketRefreshToken);
			}

			setState(AccountState.authorized);
			this.saveAccount();
		}
	}

	/**
	 * Writes only the header and AccountInfo, with no sessions; readAccountInfo reads back this
	 * layout.
	 */
	private boolean writeAccountFile(OutputStream stream, AccountInfo accountInfo) throws IOException {
		final long magic = 1413563219L;
		final long version = 7L;
		BinaryIoUtils.write(stream, magic, true);
		BinaryIoUtils.write(stream, version, true);
		accountInfo.writeTo(stream);
		return true;
	}

	boolean writeToStream(OutputStream stream) throws IOException {
		final long magic = 1413563219L;
		final long version = 7L;
		BinaryIoUtils.write(stream, magic, true);
		BinaryIoUtils.write(stream, version, true);
		// The header is already written even when this returns false for a null accountInfo.
		return writeInfoAndSessions(stream);
	}

	/**
	 * Layout after the header: the AccountInfo, then the session count, then one marshalled parcel
	 * per session in SparseArray index order.
	 */
	boolean writeInfoAndSessions(OutputStream stream) throws IOException {
		if (accountInfo != null) {
			accountInfo.writeTo(stream);

			int count = sessions.size();
			BinaryIoUtils.write(stream, count, true);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					AccountSession s = sessions.valueAt(i);
					BinaryIoUtils.write(stream, ParcelUtils.marshall(s), true);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null on a header mismatch; loadAccountInfo then deletes the file.
	 */
	AccountInfo readAccountInfo(InputStream stream) throws IOException {
		final long magic = BinaryIoUtils.readLong(stream, true);
		if (magic != 1413563219L) {
			Logger.error("AccountManager", "magic code(0x%08x) not matched! ", magic);
			return null;
		}

		final int version = (int) BinaryIoUtils.readLong(stream, true);
		if (version != 7) {
			Logger.error("AccountManager", "version(%d) not matched!", version);
			return null;
		}

		AccountInfo result = new AccountInfo();
		result.readFrom(stream);
		return result;
	}

	boolean readFromStream(InputStream stream) throws IOException {
		final long magic = BinaryIoUtils.readLong(stream, true);
		if (magic != 1413563219L) {
			Logger.error("AccountManager", "magic code(0x%08x) not matched! ", magic);
			return false;
		}

		final int version = (int) BinaryIoUtils.readLong(stream, true);
		if (version != 7) {
			Logger.error("AccountManager", "version(%d) not matched!", version);
			return false;
		}

		// Its session or state changes happen before true is returned.
		readInfoAndSessions(stream);
		return true;
	}

	/**
	 * 更新Session,AccountInfo,登录状态,
	 * @param stream
	 * @throws IOException
	 */
	void readInfoAndSessions(InputStream stream) throws IOException {

		AccountInfo account = new AccountInfo();
		account.readFrom(stream);

		List<AccountSession> list = null;
		// A count of zero or less leaves list null, so no sessions are restored.
		int count = BinaryIoUtils.readInt(stream);
		if (count > 0) {
			list = new ArrayList<AccountSession>();

			for (int i = 0; i < count; i++) {
				byte[] bytes = BinaryIoUtils.readBytes(stream, true);
				// Empty entries and sessions that fail to unmarshal are skipped silently.
				if (bytes != null && bytes.length > 0) {
					AccountSession session = ParcelUtils.unmarshall(bytes, AccountSession.CREATOR);
					if (session != null) {
						list.add(session);
					}
				}
			}
		}

		this.accountInfo = account;

		if (!CollectionUtils.isEmpty(list)) {
			for (AccountSession newSession : list) {
				// If several sessions carry the MAX_VALUE key, the last one read becomes current.
				if (newSession.status == Integer.MAX_VALUE) {
					this.accountSession = newSession;
				}
				sessions.put(newSession.status, newSession);
			}
		}

		if (this.accountSession != null) {
			final Ticket ticket = this.accountSession.findTicket(0);
			// Only a current session whose type-0 ticket is still valid restores the authorized
			// state; otherwise the state stays as it was.
			if (ticket != null && ticket.isValid()) {
				setState(AccountState.authorized);
				if (listener != null) {
					AccountInfo accountInfo = this.accountInfo;
					LooperCenter.getInstance().post("io",new AccountReadyTask(this,listener,accountInfo));
				}
			}
		}
	}

	public boolean isAuthorized() {
		AccountState current = getState();
		
		// Uses enum declaration order, so any state declared at or after authorized counts as
		// authorized.
		return current.compareTo(AccountState.authorized) >= 0;
	}

	public boolean isAuthorizing() {
		AccountState current = getState();
		return current.equals(AccountState.authorizing);
	}

	protected boolean isRefreshing() {
		final AccountState current = getState();
		return current.equals(AccountState.refreshing);
	}

	void refresh() {
		new AccountHelper(this).refreshToken();
	}

	public AccountInfo getAccountInfo() {
		return this.accountInfo;
	}
	public AccountSession getSession() {
		return this.accountSession;
	}
	
	boolean loadAccount(){
		final Context ctx = this.cache.getContext();
		// A missing file is not an error and returns true with nothing loaded.
		if (ctx.getFileStreamPath(".account").exists()) {
			FileInputStream stream = null;
			try {
				stream = ctx.openFileInput(".account");
				boolean b = readFromStream(stream);
				if (!b) {
					return false;
				}
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				Logger.printStackTrace(e);
				return false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						Logger.printStackTrace("AccountManager", e);
					}
				}
			}
		}

		return true;
	}

	public boolean saveAccount() {
		boolean result = false;
		// Outside the authorized states, this returns false without touching the file.
		if (isAuthorized()) {
			final Context ctx = this.cache.getContext();
			FileOutputStream stream = null;
			try {
				// MODE_PRIVATE truncates the file, so a failed write leaves only partial data
				// behind.
				stream = ctx.openFileOutput(".account", Context.MODE_PRIVATE);
				if (!writeToStream(stream)) {
					Logger.error("AccountManager", "write account to data dir failed!");
				} else {
					result = true;
					Logger.verbose("AccountManager", "write account to data dir success!");
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Assumes accountInfo is non-null; logout calls it only after checking isAuthorized. The file
	 * name is the account key plus ".account", for example "alice" becomes "alice.account".
	 */
	void saveAccountInfo(){
		Logger.debug("AccountManager","saveAccountInfo");
		AccountInfo old = accountInfo;
		String accountId = old.getAccountKey();
		String filename = String.format("%s%s", accountId, ".account");
		final Context ctx = this.cache.getContext();
		FileOutputStream stream = null;
		try {

			stream = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
			if (!writeAccountFile(stream, old)) {
				Logger.error("AccountManager",
					"write account info(%s) to data dir failed!", filename);
			} else {
				Logger.verbose("AccountManager",
					"write account info(%s) to data dir success!", filename);
			}
		} catch (Exception e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * outInfo = readAccountInfo
	 * @param username
	 * @return AccountInfo
	 */
	public AccountInfo loadAccountInfo(String username) {
		Logger.debug("AccountManager", "loadAccountInfo account = %s", username);

		AccountInfo outInfo = null;
		// The in-memory account wins when its key equals username, and no file is read.
		if (accountInfo != null && accountInfo.getAccountKey().equals(username)) {
			outInfo = accountInfo;
		} else {
			final Context ctx = this.cache.getContext();
			String filename = String.format("%s%s", username, ".account");
			if (ctx.getFileStreamPath(filename).exists()) {
				FileInputStream stream = null;
				try {
					stream = ctx.openFileInput(filename);
					outInfo = readAccountInfo(stream);
					// A file with a bad header is removed so later lookups do not retry it; an
					// IOException keeps the file.
					if (outInfo == null) {
						ctx.deleteFile(filename);
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
					Logger.printStackTrace(e);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							Logger.printStackTrace("AccountManager", e);
						}
					}
				}
			}

		}
		return outInfo;
	}
	
	/**
	 * The order matters: the info is saved per user first, and the listener is called
	 * synchronously while the state is logouting and accountInfo is still set. Only then is memory
	 * cleared and ".account" deleted. It does nothing unless authorized.
	 */
	void logout() {
		if (isAuthorized()) {
			saveAccountInfo();
			setState(AccountState.logouting);

			if (listener != null) {
				listener.onAccountResult(this, accountInfo);
			}

			setState(AccountState.none);
			this.accountInfo = null;
			this.accountSession = null;
			this.sessions.clear();

			final Context ctx = this.cache.getContext();
			ctx.deleteFile(".account");
		}
	}
	
}
