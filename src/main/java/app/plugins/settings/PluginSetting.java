/*
 * Reads one setting from its JSON definition in the constructor, giving every field a default when
 * its key is absent; afterwards only value can change, through setValue. The options are copied
 * item by item into the setting's own list, yet getOptions returns that list itself, so a caller's
 * changes to it stay in the setting.
 */
package app.plugins.settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One setting of a plugin. Types: 1 text or password, 2 number, 3 switch ("on"/"off"), 4 dropdown,
 * 5 file, 6 folder, 7 multiline text, 8 save file, 9 action button.
 */
public class PluginSetting {

    /** The help text shown under a setting. */
    public static final class Hint {
        private final String text;

        public Hint(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final int type;
    private final String label;
    private final Hint hint;
    private final ArrayList<Object> options = new ArrayList<>();
    private final double min;
    private final double max;
    private final int maxLength;
    private final boolean password;
    private final boolean readOnly;
    private final String action;
    private String value;

    public PluginSetting(JSONObject definition) {
        this.type = definition.optInt("type", 1);
        this.label = definition.optString("label", "");
        // The hint stays null only when the key is missing, so readers of getHint must check for
        // null.
        this.hint = definition.has("hint") ? new Hint(definition.optString("hint")) : null;
        // Without min and max a number setting is unbounded: -Double.MAX_VALUE is the lowest
        // finite double, unlike Double.MIN_VALUE, which is the smallest positive one.
        this.min = definition.optDouble("min", -Double.MAX_VALUE);
        this.max = definition.optDouble("max", Double.MAX_VALUE);
        this.maxLength = definition.optInt("maxLength", Integer.MAX_VALUE);
        this.password = definition.optBoolean("password", false);
        this.readOnly = definition.optBoolean("readOnly", false);
        this.action = definition.optString("action", "");
        this.value = definition.optString("value", "");
        JSONArray list = definition.optJSONArray("options");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Items keep their JSON type, such as text or number, which is why options holds
                // Object.
                options.add(list.get(i));
            }
        }
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public Hint getHint() {
        return hint;
    }

    public ArrayList<Object> getOptions() {
        return options;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
