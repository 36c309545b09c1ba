package app.services.linux;

import app.services.windows.ResponseWaiter;

/**
 * The answers of the Linux services (LinuxServices), waited for by request id the same way as
 * those of the Windows services.
 */
public final class LinuxResponseWaiter extends ResponseWaiter {

	private LinuxResponseWaiter() {
	}
}
