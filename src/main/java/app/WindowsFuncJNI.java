package app;

import app.core.logging.Logger;

/**
 * The native Windows input functions (the WindowsFuncJNI library). Only Windows ships the library;
 * elsewhere a call ends in UnsatisfiedLinkError.
 */
public class WindowsFuncJNI {

	static {
		try {
			System.loadLibrary("WindowsFuncJNI");
		} catch (UnsatisfiedLinkError e) {
			Logger.getInstance().warn("System", "The native library WindowsFuncJNI is not available: " + e.getMessage());
		}
	}

	/** Presses the key of this virtual-key code down (no release); flags are the key's event flags. */
	public native void doRawKeyPressDownV2(int keyCode, int flags);
}
