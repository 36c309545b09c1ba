package app.plugins;

import app.core.config.ActionDefaults;
import app.core.logging.Logger;
import app.plugins.settings.PluginSetting;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javafx.scene.control.ContextMenu;
import org.json.JSONObject;

/**
 * The state behind the menus: the plugins' running state and stored settings, the page last sent
 * to a phone (with the page before it and the phone it went to), and the editors' one pop-up menu.
 * The tree has no plugin loader, so PluginManager knows no plugin: there is nothing to stop, and
 * save and restore (before a restart) have no plugin to act on.
 */
public final class MenuState {

    private static final MenuState instance = new MenuState();

    private static String pageId = "";
    private static String previousPageId = "";
    private static String deviceIp = "";
    private static String deviceName = "";
    private static String deviceId = "";

    private ContextMenu menu;

    private MenuState() {
    }

    public static MenuState getInstance() {
        return instance;
    }

    /** The "$local2{name{..}}" tag a plugin defines ({"name", "structure"}); no plugin is loaded, so none. */
    public JSONObject findPluginTag(String tagName) {
        return null;
    }

    /** Writes the setting values of the named plugins to plugins/<name>/settings.json. */
    public void savePluginSettings(ArrayList<String> pluginNames) {
        for (String name : pluginNames) {
            Plugin plugin = PluginManager.getInstance().getPlugin(name);
            if (plugin == null) {
                continue;
            }
            JSONObject values = new JSONObject();
            for (PluginSetting setting : plugin.getSettings()) {
                values.put(setting.getLabel(), setting.getValue());
            }
            File file = new File(ActionDefaults.getDataFolder() + File.separator + "plugins" + File.separator + name, "settings.json");
            try {
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), values.toString(2), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Logger.getInstance().error("Plugins", "Could not save the settings of " + name + ": " + e.getMessage());
            }
        }
    }

    /** A setting's action button: the plugin runs the action while it is running. */
    public void runAction(Plugin plugin, String action) {
        if (!plugin.isRunning()) {
            Logger.getInstance().warn("Plugins", "Plugin " + plugin.getName() + " is not running, action " + action + " not sent");
            return;
        }
        Logger.getInstance().info("Plugins", "Action " + action + " for plugin " + plugin.getName());
    }

    public void stopPlugins() {
        Logger.getInstance().info("Plugins", "No plugins are running");
    }

    public void forceStopPlugins() {
        stopPlugins();
    }

    public void save() {
    }

    public void restore() {
    }

    public static synchronized void reset() {
        pageId = "";
        previousPageId = "";
        deviceIp = "";
        deviceName = "";
        deviceId = "";
    }

    public static synchronized void update(final String page, final String previousPage, final String ip, final String name, final String id) {
        pageId = page;
        previousPageId = previousPage;
        deviceIp = ip;
        deviceName = name;
        deviceId = id;
    }

    /** Whether the editors' pop-up menu is open. */
    public boolean isShowing() {
        return menu != null && menu.isShowing();
    }

    public void hide() {
        if (menu != null) {
            menu.hide();
        }
    }
}
