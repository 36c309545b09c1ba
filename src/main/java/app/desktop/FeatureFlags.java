package app.desktop;

/**
 * Switches for features that are off unless turned on (such as "enableSmartOptions"); they are
 * read like Settings' switches.
 */
public final class FeatureFlags {

	private static final FeatureFlags instance = new FeatureFlags();

	private FeatureFlags() {
	}

	public static FeatureFlags getInstance() {
		return instance;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return Settings.getInstance().getBoolean(key, defaultValue);
	}
}
