/*
 * Supplies update info by running one UcUpdateRequest through a RequestRunner. The account key is
 * read once in the constructor, so a later login or logout does not change what this detector
 * sends. getVersionInfo checks for a network through the runner and answers -6 without contacting
 * the server when none is available; otherwise it returns what the request's execute gives.
 */
package com.ralsadex.base.update.download;

import android.content.Context;

import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.update.UpdateInfoProvider;
import com.ralsadex.base.update.UpdateInfoResponse;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.framework.log.Logger;

/**
 * To use this class to get the update info.
 * @see UpdateInfoProvider
 */
public class UcVersionDetector implements UpdateInfoProvider {
    UcUpdateRequest ucRequest;

    RequestRunner requestRunner;

    public UcVersionDetector(Context context) {
        ucRequest = new UcUpdateRequest(context, loadAccountKey());
        requestRunner = new RequestRunner(ucRequest);
    }

    private String loadAccountKey() {
        KeyValueStore keyValueStore = KeyValueStore.getInstance();
        // The account manager is looked up under "account" in the shared KeyValueStore; if it is
        // absent the key stays null.
        AccountManager2 accountMgr = (AccountManager2) keyValueStore.get("account");
        // get the information of the user's account
        String userAccount = null;
        if (accountMgr != null) {
            AccountInfo accountInfo = accountMgr.getAccountInfo();
            boolean authorized = accountMgr.isAuthorized();
            // Only an authorized account with account info yields a key; otherwise null, which
            // UcUpdateRequest sends as an empty userAccount.
            userAccount = (authorized && accountInfo != null) ? accountInfo
                    .getAccountKey() : null;
        }

        return userAccount;
    }

    @Override
    public UpdateInfoResponse getVersionInfo() {
        UpdateInfoResponse response;
        if (!requestRunner.isNetworkAvailable()) {
            Logger.e("UCVersionDetector", "no available network");
            response = new UpdateInfoResponse();
            response.errorCode = -6;
        }
        else {
            response = ucRequest.execute();
        }
        return response;
    }

}
