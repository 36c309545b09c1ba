package app.integration.files;

import app.core.launcher.AppEntry;

import java.util.ArrayList;

/**
 * The application lists the services report (installed launcher apps, Steam games). Only the
 * Windows services send them; until they do, the lists are empty and callers fall back to their
 * plain path.
 */
public final class ResponseWaiter {

	private static final ArrayList<AppEntry> installedApps = new ArrayList<>();
	private static final ArrayList<AppEntry> steamApps = new ArrayList<>();
	private static final ArrayList<AppEntry> otherApps = new ArrayList<>();
	private static final ArrayList<AppEntry> epicApps = new ArrayList<>();
	private static final ArrayList<AppEntry> gogApps = new ArrayList<>();

	private ResponseWaiter() {
	}

	public static ArrayList<AppEntry> getInstalledApps() {
		return installedApps;
	}

	public static ArrayList<AppEntry> getSteamApps() {
		return steamApps;
	}

	public static ArrayList<AppEntry> getWindowsApps() { return getInstalledApps(); }

	public static ArrayList<AppEntry> getOtherApps() {
		return otherApps;
	}

	/** The apps registered with the system (start-menu ids), run as "other" apps. */
	public static ArrayList<AppEntry> getRegisteredApps() { return getOtherApps(); }

	public static ArrayList<AppEntry> getEpicApps() {
		return epicApps;
	}

	public static ArrayList<AppEntry> getGogApps() {
		return gogApps;
	}
}
