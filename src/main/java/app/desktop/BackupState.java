package app.desktop;

import app.core.utilities.Pref;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the backups are being moved, and the settings as the data folder holds them: reset reads
 * them again from the data folder (after a restore).
 */
public final class BackupState {

    /** True while the backup folder is being moved. */
    public static final AtomicBoolean inProgress = new AtomicBoolean(false);

    private static final BackupState instance = new BackupState();

    private BackupState() {
    }

    public static BackupState getInstance() {
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return Pref.getInstance().getSetting(key, defaultValue);
    }

    public void reset() {
        Pref.getInstance().reload();
    }
}
