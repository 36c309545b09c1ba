package app.engine.status;

/**
 * Counts how often the in-process AppleScript engine could not be found, so ActionUtils can go
 * straight to osascript after a few failures.
 */
public class SystemStatus {
	private static SystemStatus instance = new SystemStatus();
	private int count = 0;

	public static SystemStatus getInstance() {
		return instance;
	}

	public synchronized int getCount() {
		return count;
	}

	public synchronized void markFailed() {
		count++;
	}
}
