package app.core.analysis;

import app.core.launcher.AppEntry;

import javafx.util.StringConverter;

/**
 * Shows an app entry by its display text and turns typed text back into the owner's entry of that
 * name; text that names no entry (such as a picked file's path) gives no entry.
 */
final class AppConverter extends StringConverter<AppEntry> {

	private final AnalyzeAppStage owner;

	AppConverter(AnalyzeAppStage owner) {
		this.owner = owner;
	}

	@Override
	public String toString(AppEntry entry) {
		return entry == null ? "" : entry.toString();
	}

	@Override
	public AppEntry fromString(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		for (AppEntry entry : owner.allApps) {
			if (entry.toString().equalsIgnoreCase(text.trim())) {
				return entry;
			}
		}
		return null;
	}
}
