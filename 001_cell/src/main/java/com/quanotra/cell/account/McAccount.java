package com.quanotra.cell.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Wraps AccountManager for account setup.
 */
public class McAccount {
	
	// Account preferences - used in AccountManager
	public static final String TYPE_EXCHANGE	= "com.android.exchange";
    public static final String TYPE_POP_IMAP	= "com.android.email";
    public static final String OPTIONS_USERNAME = "username";
    public static final String OPTIONS_PASSWORD = "password";
    public static final String OPTIONS_CONTACTS_SYNC_ENABLED = "contacts";
    public static final String OPTIONS_CALENDAR_SYNC_ENABLED = "calendar";
    public static final String OPTIONS_EMAIL_SYNC_ENABLED = "email";	

    AccountManager mAccountManager;
    	
	public McAccount(Context context) {
		mAccountManager = AccountManager.get(context);
	}

	/**
	 * Adds the account with the credentials and the three sync flags under the OPTIONS_ keys as its
	 * user data.
	 */
	public void add(String type, String email, String password, boolean contacts, boolean calendar, boolean mail) {
		// Account options: email, password and sync flags
        Bundle userdata = new Bundle();
        userdata.putString(OPTIONS_USERNAME, email);
        userdata.putString(OPTIONS_PASSWORD, password);
        userdata.putBoolean(OPTIONS_CONTACTS_SYNC_ENABLED, contacts);		// contact sync
        userdata.putBoolean(OPTIONS_CALENDAR_SYNC_ENABLED, calendar);		// calendar sync
        userdata.putBoolean(OPTIONS_EMAIL_SYNC_ENABLED, mail);		// email sync
        mAccountManager.addAccountExplicitly(new Account(email, type), password, userdata);
	}

	public void remove(Account account) {
		mAccountManager.removeAccountExplicitly(account);
	}

}
