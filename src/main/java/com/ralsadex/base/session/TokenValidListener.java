/*
 * Listens for "TokenValid" notices and asks the manager to refresh its token, but only while it is
 * authorized.
 */
package com.ralsadex.base.session;

import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

class TokenValidListener implements KeyedListener<ResponseData> {
	
	final AccountManager2 manager;
	
	TokenValidListener(AccountManager2 manager){
		this.manager = manager;
	}
	
	@Override
	public void onNotify(String key, ResponseData value) {
		if(manager.isAuthorized()){
			manager.refresh();
		}
	}
	
}
