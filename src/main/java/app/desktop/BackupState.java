package app.desktop;

import app.core.config.ActionDefaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Values read from settings/state.properties in the data folder (such as hueBridgeOverride), and
 * whether the backups are being moved. reset drops the values read, so they are read again from
 * the data folder (after a restore).
 */
public final class BackupState {

    /** True while the backup folder is being moved. */
    public static final AtomicBoolean inProgress = new AtomicBoolean(false);

    private static final BackupState instance = new BackupState();

    private Properties values = null;

    private BackupState() {
    }

    public static BackupState getInstance() {
        return instance;
    }

    public synchronized String getString(String key, String defaultValue) {
        if (values == null) {
            values = new Properties();
            File file = new File(ActionDefaults.getDataFolder() + File.separator + "settings", "state.properties");
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (IOException e) {
                    System.err.println("Could not read " + file + ": " + e.getMessage());
                }
            }
        }
        return values.getProperty(key, defaultValue);
    }

    public synchronized void reset() {
        values = null;
    }
}
