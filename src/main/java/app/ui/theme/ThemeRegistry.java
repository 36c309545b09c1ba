package app.ui.theme;

import app.ui.theme.panels.AboutSettingsPage;
import app.ui.theme.panels.AudioSettingsPage;
import app.ui.theme.panels.BackupSettingsPage;
import app.ui.theme.panels.DefaultSettingsPage;
import app.ui.theme.panels.DisplaySettingsPage;
import app.ui.theme.panels.LanguageSettingsPage;
import app.ui.theme.panels.NetworkSettingsPage;
import app.ui.theme.panels.NotificationSettingsPage;
import app.ui.theme.panels.PluginSettingsPage;
import app.settings.panels.SecuritySettingsPage;
import app.settings.panels.SettingsPage;
import app.settings.panels.TwitchSettingsPage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton list of settings pages; the default page is the one shown when none is selected.
 */
public class ThemeRegistry {

    ArrayList<SettingsPage> components = new ArrayList<SettingsPage>();
    private SettingsPage defaultComponent = null;

    private SettingsPage selectedComponent = null;

    private AtomicBoolean initialized = new AtomicBoolean(false);

    private static ThemeRegistry instance;

    private ThemeRegistry() {

    }

    /**
     * Double-checked creation. The page list is filled only when the initialized flag is first
     * flipped to true.
     */
    public static ThemeRegistry getInstance() {
        if (instance == null) {
            synchronized (ThemeRegistry.class) {
                if (instance == null) {
                    instance = new ThemeRegistry();
                }
            }

            if (instance != null) {
                // The list is cleared before filling; because this block runs only while instance
                // is null, later calls return the existing list.
                instance.components.clear();
                if (instance.initialized.compareAndSet(false, true)) {
                    // The default page is kept separately and is also the first entry in the list.
                    instance.defaultComponent = new DefaultSettingsPage();
                    instance.components.add(instance.defaultComponent);
                    instance.components.add(new SecuritySettingsPage());
                    instance.components.add(new DisplaySettingsPage());
                    instance.components.add(new NetworkSettingsPage());
                    instance.components.add(new PluginSettingsPage());
                    instance.components.add(new AudioSettingsPage());
                    instance.components.add(new TwitchSettingsPage());
                    instance.components.add(new NotificationSettingsPage());
                    instance.components.add(new BackupSettingsPage());
                    instance.components.add(new LanguageSettingsPage());
                    instance.components.add(new AboutSettingsPage());
                }

            }
        }

        return instance;
    }

    public SettingsPage getDefaultComponent() {
        return defaultComponent;
    }

    /**
     * Falls back to the default page when no page has been selected.
     */
    public SettingsPage getActiveComponent() {
        if (this.selectedComponent != null) {
            return this.selectedComponent;
        }

        return this.defaultComponent;
    }

    public void setSelectedComponent(SettingsPage settingsPage) {
        this.selectedComponent = settingsPage;
    }

}
