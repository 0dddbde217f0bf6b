package com.ralsadex.common.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Root of the app's started services; they allow no binding unless they override onBind.
 */
public class BaseTracedService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
