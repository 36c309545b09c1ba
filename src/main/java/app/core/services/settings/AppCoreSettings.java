package app.core.services.settings;

import javafx.application.Platform;

/**
 * Tells the open settings window to show its page again (after a plugin was switched on or off).
 */
public final class AppCoreSettings {

    private static final AppCoreSettings instance = new AppCoreSettings();

    private Runnable onRefresh = null;

    private AppCoreSettings() {
    }

    public static AppCoreSettings getInstance() {
        return instance;
    }

    /** The open settings window sets this, and clears it (null) when it closes. */
    public void setOnRefresh(Runnable onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void refresh() {
        Runnable r = onRefresh;
        if (r != null) {
            Platform.runLater(r);
        }
    }
}
