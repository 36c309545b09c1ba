/*
 * Keeps the version text as given, trimmed, with null read as an empty string; no splitting or
 * comparison is done.
 */
package app.core.versioning;

/**
 * A dotted version number such as "1.0.0".
 */
public final class Version {

	private final String version;

	private Version(String version) {
		this.version = version;
	}

	public static Version parse(String text) {
		return new Version(text == null ? "" : text.trim());
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return version;
	}
}
