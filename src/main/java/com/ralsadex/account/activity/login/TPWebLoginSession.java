/*
 * Launches TPWebActivity for web-based third-party login and routes its result back. handleResult
 * registers this session in a static map under a fresh UUID that is passed to the activity. The
 * activity later calls deliverSuccess or deliverError with that id. Each deliver method removes
 * the entry first, so only the first result per id reaches LoginController, and later calls such
 * as the -5 from onDestroy find nothing.
 */
package com.ralsadex.account.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.account.isdk.ActivityResultHandler;
import com.ralsadex.base.session.AccountInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TPWebLoginSession
    implements ActivityResultHandler
{
    /**
     * Created lazily by the first handleResult; both deliver methods do nothing while it is null.
     */
    private static Map<String, TPWebLoginSession> sessions = null;

    /**
     * Must stay sorted ascending, because checkAccountType uses a binary search.
     */
    static int[] supportedTypes = { // 当前用户中心看来，支持的方式
            1,
            2,
            4,
            5,
            6,
            7
    };

    /**
     * Throws UnsupportedOperationException for any type outside the list, for example 0 or 3.
     */
    static void checkAccountType(int accountType)
    {
        if(Arrays.binarySearch(supportedTypes, accountType) < 0)
            throw new UnsupportedOperationException("not support the account type: " + accountType);
    }

    static synchronized void deliverError(String sessionId, int errorCode)
    {
        if(sessions != null)
        {
            TPWebLoginSession session =  sessions.remove(sessionId);
            if((session != null) && (session.controller != null))
            {
                int type = session.accountType;
                session.reset();
                session.controller.showLoginError(type, errorCode);
            }
        }
    }

    static synchronized void deliverSuccess(String sessionId, AccountInfo account, String token, String refreshToken)
    {
        if(sessions != null)
        {
            TPWebLoginSession session =  sessions.remove(sessionId);
            if((session != null) && (session.controller != null))
            {
                session.reset();
                session.controller.completeLogin(account, token, refreshToken);
            }
        }
    }

    private final LoginController controller;

    private Activity activity;
    private int requestCode;

    private int accountType;

    public TPWebLoginSession(LoginController controller)
    {
        this.controller = controller;
    }

    /**
     * Clears the launching activity and request code; accountType is kept.
     */
    void reset()
    {
        activity = null;
        requestCode = 0;
    }

    @Override
    public boolean handleResult(Activity caller, Bundle userProfile, int request, int resultType)
    {
        checkAccountType(resultType);

        if(sessions == null)
            sessions = new HashMap<String, TPWebLoginSession>(10);

        Intent intent = new Intent(caller, TPWebActivity.class);
        // replaceExtras copies the caller's bundle first, so SESSION_ID and ACCOUNT_TYPE, put
        // afterwards, override any same-named entries.
        if(userProfile != null)
            intent.replaceExtras(userProfile);

        String sessionId = UUID.randomUUID().toString();
        intent.putExtra("SESSION_ID", sessionId);
        intent.putExtra("ACCOUNT_TYPE", resultType);

        // The entry is stored before the activity starts, so it exists by the time TPWebActivity
        // reports back.
        sessions.put(sessionId, this);
        caller.startActivityForResult(intent, request);

        activity = caller;
        requestCode = request;
        accountType = resultType;
        // Always returns true once the type check passes, because the activity is started
        // unconditionally.
        return true;
    }
}
