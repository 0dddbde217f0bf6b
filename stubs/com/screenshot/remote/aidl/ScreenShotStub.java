// Stand-in for the phone's remote screenshot service (not served by any registry): binder stub,
// in-process only.
package com.screenshot.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.screenshot.remote.client.ScreenshotHelper;

public abstract class ScreenShotStub extends Binder implements ScreenshotHelper {
	static final String DESCRIPTOR = "com.screenshot.remote.client.ScreenshotHelper";

	public ScreenShotStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static ScreenshotHelper asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return local instanceof ScreenshotHelper ? (ScreenshotHelper) local : null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
