/*
 * Builds a plugin's description from one JSON definition in the constructor, filling each missing
 * key with a default. Afterwards only two flags change: enabled, through setEnabled, and running,
 * which starts false and is flipped by start and stop, each also writing a log line.
 */
package app.plugins;

import app.core.logging.Logger;
import app.desktop.ColorUtils;
import app.plugins.settings.PluginSetting;

import java.util.ArrayList;

import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An installed plugin as its definition describes it: name, description, version, colour, icon
 * and settings. A definition without a name is invalid. The tree has no plugin loader, so nothing
 * makes one yet.
 */
public class Plugin {

    private final String name;
    private final String description;
    private final Integer version;
    private final Color color;
    private final String iconPath;
    private final boolean toggleable;
    private final ArrayList<PluginSetting> settings = new ArrayList<>();
    private boolean enabled;
    private boolean running;

    public Plugin(JSONObject definition) {
        // A missing name becomes the empty string, which isInvalid then reports as invalid.
        this.name = definition.optString("name", "");
        this.description = definition.optString("description", "");
        // Boxed so a definition without "version" gives null rather than 0; a present but
        // non-numeric value still gives 0 through optInt.
        this.version = definition.has("version") ? definition.optInt("version") : null;
        // The fixed default colour string is used only when the key is absent.
        this.color = ColorUtils.toColor(definition.optString("color", "#4682d4"));
        this.iconPath = definition.optString("icon", "");
        // Both flags default to true when the definition leaves them out.
        this.toggleable = definition.optBoolean("toggleable", true);
        this.enabled = definition.optBoolean("enabled", true);
        JSONArray list = definition.optJSONArray("settings");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Every element must be a JSON object; getJSONObject throws JSONException on any
                // other element, aborting the constructor.
                settings.add(new PluginSetting(list.getJSONObject(i)));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getVersion() {
        return version;
    }

    public Color getColor() {
        return color;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isToggleable() {
        return toggleable;
    }

    public boolean isInvalid() {
        return name.isBlank();
    }

    public boolean hasSettings() {
        return !settings.isEmpty();
    }

    public ArrayList<PluginSetting> getSettings() {
        // Returns the live list, so a caller's additions or removals change this plugin's
        // settings.
        return settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        Logger.getInstance().info("Plugins", "Started plugin " + name);
    }

    public void stop() {
        running = false;
        Logger.getInstance().info("Plugins", "Stopped plugin " + name);
    }
}
