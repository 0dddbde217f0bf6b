/*
 * Hosts the web-based third-party login page and returns its result. onCreate checks the
 * ACCOUNT_TYPE and SESSION_ID extras, builds a WebView, registers a JavaScript bridge named
 * "UserCenter_TP_Login" and loads the login URL. The page calls onLoginResult with an encoded
 * payload, which is decoded, unpacked and parsed into either an account with tokens or an error
 * code. Results reach TPWebLoginSession by session id and end the activity. While the activity is
 * paused, results are parked in pendingResult and delivered again after onResume. onDestroy
 * reports -5 for the session, which does nothing once a result has already removed it.
 */
package com.ralsadex.account.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.account.ui.ProgressWebView;
import com.ralsadex.base.request.JsonStringReader;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.base.utils.WebViewJsInterfaces;
import com.ralsadex.common.NoNeedProguard;
import com.ralsadex.framework.codec.ByteDecoder;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.utils.ByteUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TPWebActivity extends BaseActivity
{
    /**
     * Set from ACCOUNT_TYPE and must be 0 to 7, or onCreate finishes at once. It also selects the
     * login page type and, for 5, the user agent.
     */
    int accountType;
    AccountManager2 accountManager;

    /**
     * Written in onPause and onResume and read under the activity lock by the finish methods,
     * deciding whether a result is delivered now or parked.
     */
    boolean paused;
    /**
     * Holds at most one parked result; a later result arriving while paused replaces it.
     */
    LoginResult pendingResult;

    String sessionId;

    WebView webView;

    /**
     * Maps the page's JSON to an error code and delivers the account only on full success. Status
     * 17 returns 17 and 31 returns 9. Any other status than 1, including a missing one read as -1,
     * returns -5, and an empty token or refresh token returns 1. A return of 0 means
     * finishWithSuccess has already run, so the caller must not report an error.
     */
    private int parseLoginResult(JSONObject json)
        throws JSONException
    {
        int errorCode = 0;

        int statusCode = json.optInt("status", -1);
        if(statusCode == 17)
        {
            errorCode = 17;
            Logger.error("TPWebActivity", "invalid account type: %d", accountType);
            return errorCode;
        }
        
        if(statusCode == 31)
        {
            errorCode = 9;
            return errorCode;
        }
        
        if(statusCode != 1)
            return -5;

        String token = json.optString("token");
        if(TextUtils.isEmpty(token))
        {
            Logger.error("TPWebActivity", "token is empty");
            errorCode = 1;
            return errorCode;
        }

        String refreshToken = json.optString("refreshtoken");
        if(TextUtils.isEmpty(refreshToken))
        {
            Logger.error("TPWebActivity", "refresh token is empty");
            errorCode = 1;
            return errorCode;
        }

        // getJSONObject throws JSONException when "user" is missing or not an object, and
        // onLoginResult reports that as error 1.
        JSONObject userData = json.getJSONObject("user");
        if(userData == null)
        {
            Logger.error("TPWebActivity", "user is empty");
            errorCode = 1;
            return errorCode;
        }

        AccountInfo account = AccountHelper.parseAccountInfo(accountManager, userData);
        finishWithSuccess(account, token, refreshToken);
        return errorCode;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView()
    {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to call back through the bridge.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(false);
        settings.setCacheMode(-1);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        // 8388608 bytes is an 8 MiB app cache, kept in the app's cache directory.
        settings.setAppCacheMaxSize(8388608L);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        // Type 5 gets a fixed desktop Firefox user agent, while other types keep the WebView
        // default.
        if (accountType == 5)
        {
            settings.setUserAgentString("Mozilla/5.0 (X11; Linux i586; rv:31.0) Gecko/20100101 Firefox/31.0");
        }

        android.webkit.CookieSyncManager.createInstance(this);

        WebViewClient client = new TPWebViewClient(this);
        webView.setWebViewClient(client);

        // The page reaches TPJSInterface.onLoginResult under the JavaScript name
        // "UserCenter_TP_Login".
        WebViewJsInterfaces.addJavascriptInterface(webView, new TPJSInterface(this), "UserCenter_TP_Login");
    }

    /**
     * Formats the message, then either parks it while paused, or reports the code to the session
     * and finishes. Finishing returns the code and message in the result intent under ERROR_CODE
     * and ERROR_CAUSE. It shares the activity lock with onResume's block, so a result cannot fall
     * between clearing paused and the pending check.
     */
    synchronized void finishWithError(int errorCode, String format, Object... args)
    {
        String message = String.format(format, args);
        if(isPaused())
        {
            LoginResult result = new LoginResult();
            result.resultCode = errorCode;
            result.errorCause = message;
            pendingResult = result;
        }
        else
        {
            Logger.error("TPWebActivity", "onLoginFailed err = %d, cause = %s", errorCode, message);

            // The session is told before finish, so the controller shows this code; the -5 sent
            // later by onDestroy finds no entry for the id.
            TPWebLoginSession.deliverError(sessionId, errorCode);
            Intent intent = new Intent();
            intent.putExtra("ERROR_CODE", errorCode);
            intent.putExtra("ERROR_CAUSE", message);
            setResult(-2, intent);
            finish();
        }
    }

    /**
     * Follows the same parking rule as finishWithError. When active, it hands the account and
     * tokens to the session, which completes the login, then finishes with RESULT_OK.
     */
    private synchronized void finishWithSuccess(AccountInfo accountInfo, String token, String refreshToken)
    {
        if(isPaused())
        {
            LoginResult result = new LoginResult();
            result.resultCode = 0;
            result.account = accountInfo;
            result.token = token;
            result.refreshToken = refreshToken;
            pendingResult = result;
        }
        else
        {
            Logger.debug("TPWebActivity", "onLoginSuccess");

            TPWebLoginSession.deliverSuccess(sessionId, accountInfo, token, refreshToken);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds baseUrl?type=<accountType>&source=2&from=<encoded post-login page URL>. URLEncoder
     * writes spaces as '+', so every '+' in the whole URL then becomes %20, including any '+'
     * already in the base URL. For example, "a b" encodes to "a+b" and is loaded as "a%20b".
     */
    private void loadLoginPage()
    {
        String baseUrl = UrlConfig.thirdPartyLoginUrl();
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append("?type=").append(accountType);
        urlBuilder.append("&source=").append(2);
        String from = UrlConfig.getPostTouchPageUrl();

        try
        {
            // If UTF-8 encoding throws, the unencoded URL is appended as it is.
            from = URLEncoder.encode(from, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // do nothing
        }

        urlBuilder.append("&from=").append(from);
        String url = urlBuilder.toString();

        if (url.contains("+"))
        {
            url = url.replaceAll("\\+", "%20");
        }

        Logger.debug("TPWebActivity", "loadContent url = %s", url);

        webView.loadUrl(url);
    }

    private boolean hasPendingResult()
    {
        return (pendingResult != null);
    }

    private boolean isPaused()
    {
        return paused;
    }

    /**
     * Must only run when pendingResult is non-null, and onResume posts it only then. It re-enters
     * the finish methods with paused now false, so the result is delivered instead of parked
     * again.
     */
    final void deliverPendingResult()
    {
        if (pendingResult.resultCode != 0)
        {
            finishWithError(pendingResult.resultCode, pendingResult.errorCause);
        }
        else
        {
            finishWithSuccess(pendingResult.account, pendingResult.token, pendingResult.refreshToken);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();
        if (myIntent != null)
        {
            accountType = myIntent.getIntExtra("ACCOUNT_TYPE", -1);
            sessionId = myIntent.getStringExtra("SESSION_ID");
        }

        // Rejects the -1 default from a missing extra and any type above 7 before any view is
        // built.
        if (accountType < 0 || accountType > 7)
        {
            Logger.error("TPWebActivity", "invalid request account type: %d", accountType);
            finish();
            return;
        }

        if(TextUtils.isEmpty(sessionId))
        {
            Logger.error("TPWebActivity", "invalid session id");
            finish();
            return;
        }

        // Keeps the keyboard hidden at start and resizes the layout when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // parseLoginResult needs the account manager to build an AccountInfo, so without one the
        // activity ends.
        accountManager = AccountContext.getAccountManager();
        if (accountManager == null)
        {
            // what?no account manager!unbelievable
            Logger.info("TPWebActivity", "what?no account manager!unbelievable!!!");
            finish();
            return;
        }

        webView = new ProgressWebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(webView);

        configureWebView();
        loadLoginPage();
    }

    @Override
    protected void onDestroy()
    {
        // A session still registered when the activity goes away is reported as cancelled (-5).
        // deliverSuccess and deliverError remove the entry first, so an already delivered result
        // is not overridden.
        TPWebLoginSession.deliverError(sessionId, -5);

        // webView is null when onCreate returned early, so teardown is skipped then.
        if(webView != null)
        {
        	webView.setWebChromeClient(null);
            ViewGroup parent = (ViewGroup)webView.getParent();
            if(parent != null)
                parent.removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Set after super.onPause, so results arriving from then on are parked.
        paused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Uses the same lock as the finish methods, so clearing paused and checking for a parked
        // result happen as one step.
        synchronized(this)
        {
            paused = false;

            // deliver the pending result
            if(hasPendingResult())
                runOnUiThread(new ResultDeliveryRunnable(this));
        }
    }

    final class TPJSInterface implements NoNeedProguard
    {
        final TPWebActivity activity;

        TPJSInterface(TPWebActivity activity)
        {
            this.activity = activity;
        }

        @JavascriptInterface
        public void onLoginResult(String rawData)
        {
            // An empty payload ends the activity with error 1.
            if(TextUtils.isEmpty(rawData))
            {
                activity.finishWithError(1
                        , "nothing for callback");
                return;
            }
            Object obj;
            Logger.debug("TPWebActivity", "onLoginResult: length = %d", rawData.length());
            String decodeStr = rawData;
            String jsonStr;
            try
            {
            	// drop the "#_=_" marker before decoding
            	if(decodeStr.endsWith("#_=_")){
            		// replace removes every occurrence of the marker, not only the trailing one.
            		decodeStr = decodeStr.replace("#_=_", "");
            	}
                // The UTF-8 payload bytes go through ByteDecoder.decode, then ByteUtils.unpack. An
                // IOException from either, UnsupportedEncodingException included, ends the
                // activity with error 1.
                byte[] raw = ByteUtils.unpack(ByteDecoder.decode(decodeStr.getBytes("utf-8")));
                jsonStr = new String(raw, "utf-8");
            }
            catch (IOException ioe)
            {
                activity.finishWithError(1, "decode login result failed!");
                return;
            }

            try
            {
                Logger.debug("TPWebActivity", "json: length = %d", jsonStr.length());

                // The reader is used as a JSONObject through the cast on the next line.
                obj = new JsonStringReader(jsonStr);
                int errorCode = activity.parseLoginResult((JSONObject)obj);
                // Zero means success was already delivered; any nonzero code from parseLoginResult
                // ends the activity with that code.
                if(errorCode != 0)
                    activity.finishWithError(errorCode, "parseResult failed!");
            }
            catch(JSONException jsonException)
            {
                activity.finishWithError(1, "decode login result failed!");
            }
        }
    }
}
