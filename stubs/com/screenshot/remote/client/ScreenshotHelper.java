// Stand-in for the phone's remote screenshot service (not served by any registry): client interface.
package com.screenshot.remote.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface ScreenshotHelper extends IInterface {
	/** The current screen as JPEG bytes. */
	byte[] takeScreenshot() throws RemoteException;
}
