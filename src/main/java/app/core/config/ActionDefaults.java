package app.core.config;

import java.io.File;
import java.util.UUID;

/**
 * The data folder and its sub-folders. The folder is ~/.deskpages unless the system property
 * "app.data" names another one (tries and tests run in a temporary folder).
 */
public final class ActionDefaults {

	/** The name of the page that always exists and cannot be removed, moved or renamed. */
	public static final String DEFAULT_PAGE = "(main)";
	public static String defaultPagePath = File.separator + DEFAULT_PAGE + ".tml";

	private ActionDefaults() {
	}

	public static String getDataFolder() {
		String folder = System.getProperty("app.data");
		if (folder == null || folder.isBlank()) {
			folder = System.getProperty("user.home") + File.separator + ".deskpages";
		}
		return folder(new File(folder).getAbsolutePath());
	}

	public static String getDataDirectory() {
		return getDataFolder();
	}

	/** The pages folder, ending in a separator: callers append a page path to it. */
	public static String getPagesDirectory() {
		return sub("pages") + File.separator;
	}

	public static String getPagesFolder() {
		return getPagesDirectory();
	}

	public static String getImagesDirectory() {
		return sub("images");
	}

	public static String getIconDirectory() {
		return sub("icons");
	}

	public static String getResourcesDirectory() {
		return sub("resources");
	}

	/**
	 * Beside the data folder, not in it: restoring a backup deletes the data folder before it
	 * copies the backup back.
	 */
	public static String getBackupFolder() {
		return folder(getDataFolder() + "-backups");
	}

	public static String getLogsDirectory() {
		return sub("logs");
	}

	public static String getSharedDirectory() {
		return sub("shared");
	}

	/** The folder offered for exports and imports of single buttons. */
	public static String getDefaultFolder() {
		return getDataFolder();
	}

	/** The folder the program runs from. */
	public static String getApplicationDirectory() {
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	public static String getAppDirectory() {
		return getApplicationDirectory();
	}

	public static String newId() {
		return UUID.randomUUID().toString();
	}

	private static String sub(String name) {
		return folder(getDataFolder() + File.separator + name);
	}

	private static String folder(String path) {
		new File(path).mkdirs();
		return path;
	}
}
