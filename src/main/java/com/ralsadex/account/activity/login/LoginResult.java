/*
 * Parked web-login outcome; resultCode 0 carries the account and tokens, otherwise errorCause
 * holds the failure text.
 */
package com.ralsadex.account.activity.login;

import com.ralsadex.base.session.AccountInfo;

class LoginResult
{
    int resultCode;
    String errorCause;

    AccountInfo account;
    String token;
    String refreshToken;
}
