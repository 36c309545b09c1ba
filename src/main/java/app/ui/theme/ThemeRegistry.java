/*
 * Lazily creates one registry that lists five settings pages, with the security page as the
 * default, and tracks which page is selected. Callers read the list from getComponents and the
 * page to show from getActiveComponent.
 */
package app.ui.theme;

import app.settings.panels.BackupPanel;
import app.settings.panels.LightroomPanel;
import app.settings.panels.PhotoshopPanel;
import app.settings.panels.SecuritySettingsPage;
import app.settings.panels.SettingsPage;
import app.settings.panels.TwitchSettingsPage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton list of settings pages; the default page is the one shown when none is selected.
 * Only the pages whose content the tree holds are listed (the default, display, network, plugin,
 * audio, notification, language and about pages are not in it).
 */
public class ThemeRegistry {

    /**
     * getComponents returns this list as is, so changes made by callers alter the registry's own
     * list.
     */
    ArrayList<SettingsPage> components = new ArrayList<SettingsPage>();
    private SettingsPage defaultComponent = null;

    private SettingsPage selectedComponent = null;

    /**
     * Makes the list fill at most once per registry.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private static ThemeRegistry instance;

    private ThemeRegistry() {

    }

    /**
     * Only a call that finds instance null enters this block. That call builds the registry,
     * clears its empty list and, because initialized flips from false to true, adds the five
     * pages. Later calls return the same instance untouched.
     */
    public static ThemeRegistry getInstance() {
        if (instance == null) {
            synchronized (ThemeRegistry.class) {
                if (instance == null) {
                    instance = new ThemeRegistry();
                }
            }

            if (instance != null) {
                instance.components.clear();
                if (instance.initialized.compareAndSet(false, true)) {
                    instance.defaultComponent = new SecuritySettingsPage();
                    instance.components.add(instance.defaultComponent);
                    instance.components.add(new TwitchSettingsPage());
                    instance.components.add(new BackupPanel());
                    instance.components.add(new PhotoshopPanel());
                    instance.components.add(new LightroomPanel());
                }

            }
        }

        return instance;
    }

    public ArrayList<SettingsPage> getComponents() {
        return components;
    }

    public SettingsPage getDefaultComponent() {
        return defaultComponent;
    }

    /**
     * Falls back to the default page while nothing is selected. Passing null to
     * setSelectedComponent restores that fallback.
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
