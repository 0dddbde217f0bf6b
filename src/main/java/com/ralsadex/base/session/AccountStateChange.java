package com.ralsadex.base.session;

/**
 * Account state of change
 */
public class AccountStateChange {

    /**
     * The old login status prior to modification
     */
    public AccountState fromState;

    /**
     * Modified login status
     */
    public AccountState toState;


    /**
     * Account data sent along with this transition.
     */
    public AccountInfo accountInfo;
}
