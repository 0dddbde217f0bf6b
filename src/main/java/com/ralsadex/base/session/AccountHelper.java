/*
 * Drives account login, registration, token refresh and logout through an AccountManager2, and
 * turns server JSON into AccountInfo objects. Each request method first checks and sets the
 * manager's state, then starts a RequestRunner wrapping a provider. If the start fails, it puts
 * the state back so the next call is not blocked. Logout runs the manager's local logout on the
 * "io" looper. It also sends a server logout when there is a key and a type-0 ticket, and posts a
 * "Logout" notification.
 */
package com.ralsadex.base.session;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.LooperCenter;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountHelper
{
    /**
     * Manager whose state, session and stored accounts every method reads or changes; LogoutIoTask
     * reaches it directly from the same package.
     */
    protected final AccountManager2 accountService;
    
    public AccountHelper() {
    	// Looks the manager up under the key "account" and throws if it is absent, so later
    	// methods never see a null manager.
    	accountService = (AccountManager2)KeyValueStore.getInstance().get("account");
    	if(accountService == null){
    		throw new RuntimeException("no account service handler");
    	}
    }
    
    /**
     * Lets a subclass supply the manager directly; unlike the public constructor it does no null
     * check.
     */
    protected AccountHelper(final AccountManager2 accountService) {
        this.accountService = accountService;
    }
    
    /**
     * Runner of the last started register, login or refresh request, set to null when its start
     * fails; the logout runner is never stored here.
     */
    private RequestRunner currentTask;
    
    /**
     * Starts from the stored account for the username, when a service is given and has one, so
     * fields the JSON lacks (sync settings, space info, linked name) carry over. Otherwise it
     * starts from a fresh object. Missing keys take the opt defaults: 0 for numbers, "" for
     * strings, STATUS_NONE for status and REG_TYPE_ID for type.
     */
    public static AccountInfo parseAccountInfo(AccountManager2 accountService, JSONObject userInfoObj) {
    	long uid = userInfoObj.optLong("id");
    	String nickname = userInfoObj.optString("nickname");
    	String userName = userInfoObj.optString("username");
    	String headPic = userInfoObj.optString("headpic");
    	int verifyStatus = userInfoObj.optInt("status", AccountInfo.STATUS_NONE);
    	int registerType = userInfoObj.optInt("type", AccountInfo.REG_TYPE_ID);
    	long regTime = userInfoObj.optLong("createTime");
    	long modifiedTime = userInfoObj.optLong("updateTime");
    	String phone = userInfoObj.optString("phone");
    	String email = userInfoObj.optString("email");
    	String gender = userInfoObj.optString("sex");
    	String birthday = userInfoObj.optString("birthday");
    	int accountType = userInfoObj.optInt("platform");
    	
    	JSONArray questionObjs = userInfoObj.optJSONArray("question");
    	
    	AccountInfo accountInfo = null;
    	if(accountService != null){
    		accountInfo = accountService.loadAccountInfo(userName);
    	}
    	if (accountInfo == null) {
    		accountInfo = new AccountInfo();
    	}
    	
    	accountInfo.uid = uid;
    	accountInfo.nickName = nickname;
    	accountInfo.headIconUrl = headPic;
    	accountInfo.phone = phone;
    	accountInfo.email = email;
    	accountInfo.gender = gender;
    	accountInfo.birthday = birthday;
    	accountInfo.accountType = accountType;
    	
        // registerType, 注册账号类型, 1 表示id, 2表示邮箱, 3表示手机号.
    	switch (registerType) {
        case 1:
            try {
                // For example, "10086" gives accountId 10086; a non-numeric name is logged and
                // accountId keeps its loaded value, or 0 on a fresh object.
                accountInfo.accountId = Long.parseLong(userName);
            } catch (Exception e) {
                Logger.logException("AccountHelper",e);
            }
            break;

        case 2:
            accountInfo.email = userName;
            break;
        case 3:
            accountInfo.phone = userName;
            break;
        }
    	accountInfo.registerType = registerType;
    	accountInfo.createTime = regTime;
    	accountInfo.lastModifiedTime = modifiedTime;
    	
    	JSONArray answerObjs = userInfoObj.optJSONArray("question");
    	// Arrays are replaced only by a non-empty JSON array; a missing or empty one keeps the
    	// loaded account's array, or null.
    	if (answerObjs != null && answerObjs.length() > 0) {
    		accountInfo.answers = new String[answerObjs.length()];
    		for (int i = 0; i < answerObjs.length(); i++) {
    			accountInfo.answers[i] = answerObjs.optString(i);
    		}
    	}
    	
    	if (questionObjs != null && questionObjs.length() > 0) {
    		accountInfo.securityQuestions = new int[questionObjs.length()];
    		for (int i = 0; i < questionObjs.length(); i++) {
    			accountInfo.securityQuestions[i] = questionObjs.optInt(i);
    		}
    	}
    	
    	// Only status 2 counts as verified, so a missing status (STATUS_NONE) or
    	// STATUS_NO_VALIDATE gives false.
    	accountInfo.verifyStatus = verifyStatus == AccountInfo.STATUS_ACTIVATED;
    	return accountInfo;
    }

    /**
     * Acts only when authorized with a current account, and returns true even when there is
     * nothing to log out.
     */
    public final boolean logout() {
    	final AccountInfo currentAccount = accountService.getAccountInfo();
        if (accountService.isAuthorized() && currentAccount != null) {
            final AccountSession session = accountService.getSession();
            // The key and ticket are taken now, before the queued IO task runs the manager's
            // logout.
            final String accountKey = currentAccount.getAccountKey();
            Ticket ticket = null;
            if (session != null) {
                // Picks the newest type-0 ticket, per findTicket's backward search.
                ticket = session.findTicket(0);
            }
            // Runs asynchronously on the "io" looper, so it may finish before or after the server
            // request below.
            LooperCenter.getInstance().post("io", new LogoutIoTask(this));
            // The server request is skipped when the key is null or empty or no ticket exists; the
            // local logout still happens.
            if (!TextUtils.isEmpty(accountKey) && ticket != null) {
                final LogoutProvider logout = new LogoutProvider(accountKey, ticket);
                new RequestRunner(logout).start();
            }
            // Posted right away with error code 0 and the account key as "username", without
            // waiting for the IO task or server request.
            ResultEvent event = new ResultEvent();
            event.errorCode = 0;
            event.data = new HashMap<String, Object>();
            event.data.put("username", accountKey);
            NotificationCenter.getInstance().post("Logout", event);
        }
        else {
            Logger.e("AccountHelper", "no login, ignore it");
        }
        return true;
    }
    
    public final boolean register(final String userName, final int registerType, final String password) {
        // Only an authorized account blocks registration; the state is set to authorizing before
        // the request starts and reset to none if the start fails.
        if (!this.accountService.isAuthorized()) {
        	this.accountService.setState(AccountState.authorizing);
            final RegisterProvider register = new RegisterProvider(this.accountService, userName, registerType, password);
            this.currentTask = new RequestRunner(register);
            if (!this.currentTask.start()) {
                this.accountService.setState(AccountState.none);
                this.currentTask = null;
                return false;
            }
            return true;
        }
        Logger.e("AccountHelper", "already login, cannot register");
        return false;
    }
    
    /**
     * @see #login(String, String, String, String, String, Bundle)
     */
    public final boolean login(final String userName, final String password, final String openId, final String openToken, final String accessToken) {
    	// Passes null extras, so this goes through the synchronized overload.
    	return login(userName, password, openId, openToken, accessToken, null);
    }
    
    /**
     * login with extras
     * @param userName id, email or phoneNumber
     */
    public final synchronized boolean login(final String userName, final String password, final String openId, final String openToken, final String accessToken, Bundle extras) {
        // The method is synchronized, so on one helper the authorizing check and the state change
        // cannot interleave between two login calls.
        if (!this.accountService.isAuthorized()) {
            if (!this.accountService.isAuthorizing()) {
            	this.accountService.setState(AccountState.authorizing);
                final LoginProvider loginProvider = new LoginProvider(userName, this.accountService, password, openId, openToken, accessToken);
                // Extras reach the provider only when non-null and non-empty.
                if (null != extras && !extras.isEmpty())
                    loginProvider.setExtras(extras);
                this.currentTask = new RequestRunner(loginProvider);
                if (!this.currentTask.start()) {
                	this.accountService.setState(AccountState.none);
                    this.currentTask = null;
                    return false;
                }
                return true;
            }
            Logger.e("AccountHelper", "already logining, please wait it!");
            return false;
        }
        Logger.e("AccountHelper", "already logined, please logout first");
        return false;
    }
    
    /**
     * Hands the parsed account and open credentials to the manager to start its session;
     * subclasses may override this.
     */
    protected void notifyAccount(final AccountInfo accountInfo, final String openId, final String openToken) {
    	accountService.startSession(accountInfo, openId, openToken, 3);
    }
    
    /**
     * Needs an authorized account; if a refresh is already under way it returns true without
     * starting another.
     */
    public final boolean refreshToken() {
        if (this.accountService.isAuthorized()) {
            if (!this.accountService.isRefreshing()) {
            	// The state is set before the start so overlapping calls see the refresh as under
            	// way.
            	this.accountService.setState(AccountState.refreshing);
                final RefreshTokenProvider refresh = new RefreshTokenProvider(this.accountService);
                this.currentTask = new RequestRunner(refresh);
                if (!this.currentTask.start()) {
                	// Back to authorized, so a later call refreshes instead of finding it under way.
                	this.accountService.setState(AccountState.authorized);
                    this.currentTask = null;
                    return false;
                }
                return true;
            }
            Logger.e("AccountHelper", "already refreshing, no need to refresh token");
            return true;
        }
        Logger.e("AccountHelper", "not login, cannot refresh token");
        return false;
    }

}
