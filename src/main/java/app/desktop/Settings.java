package app.desktop;

import app.core.utilities.Pref;

/**
 * Hidden switches (such as "enableAssetsTools"), kept in the settings file with the other settings;
 * a switch that was never set has the caller's default.
 */
public final class Settings {

	private static final Settings instance = new Settings();

	private Settings() {
	}

	public static Settings getInstance() {
		return instance;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return Pref.getInstance().getFlag(key, defaultValue);
	}
}
