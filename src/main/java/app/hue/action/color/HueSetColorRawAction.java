package app.hue.action.color;

import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * Sets a light, group or zone to a colour given as text: hex, comma-separated RGB or a colour
 * name.
 */
public class HueSetColorRawAction extends ActionBase {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public HueSetColorRawAction() {
        this.put("kActionType", "HUE_SET_COLOR_RAW_ACTION");
        this.put("kName",        Messages.get("TouchObjectFrame.MenuItem_set_light_color") + " (RAW)"); //$NON-NLS-1$
        this.put("kMN",          Messages.get("TouchObjectFrame.MenuItem_set_light_color") + " (RAW)"); //$NON-NLS-1$
        this.put("kCI", 15);
        this.put("kColorIndex", 12);
        this.put("kIsEvent", false);
        this.put("kIsEdit", false);
        this.put("kISC", false);
        this.putSetting("kB", "");
        this.putSetting("kSOn", "");

        // kST is 1 for lights, 2 for a group and 3 for a zone; it chooses both the lookup and the
        // endpoint in execute.
        this.putSetting("kST", 1);   // 1 = lights, 2 = group, 3 = zone
        this.putSetting("kSOi", "");
        this.put("link_ref", "hue-set-color-raw");
        this.putSetting("kSOi", "");
        // The colour text and the transition time are saved settings too, so they load back.
        this.putSetting("kC", "");
        this.putSetting("kT", "");
    }

    private ArrayList<HueLight> lightItems = new ArrayList<>();
    private ComboBox<HueLight> lightCombo = null;

    /**
     * Execute the action. Update the Hue Light to the new state.
     */
    @Override
    public final void execute(ActionContext2 context) {
        if (context == null) {
            context = new ActionContext2();
        }

        String bridgeIp = (String) this.get("kB");
        // Here the fallback to the first bridge is logged as a warning, since the saved source may
        // not exist on that bridge.
        HueBridge bridge = HueManager.findBridge(bridgeIp);
        if (bridge == null) {
            Logger.getInstance().warn("Philips Hue", "Can't find bridge. Default bridge will be used but if the source is not present on this bridge, the action will fail. ");
            bridge = HueManager.firstBridge();
        }
        if (bridge == null) {
            Logger.getInstance().error("Philips Hue", "Cannot get source information to store in Value. Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }

        String id = (String) this.get("kSOi");
        if (id == null || id.isBlank()) {
            Logger.getInstance().error("Philips Hue", "Cannot get source information of the select hue light. No source was selected.");
            return;
        }

        int type = (int) this.get("kST");
        // The colour text may contain variables, which are resolved against the context before
        // parsing.
        final String color = VariableResolver.resolve((String) this.get("kC"), context);
        // The transition time is resolved; a whole number is sent as the fade in milliseconds.
        String transition = "";
        if ((String) this.get("kT") != null) {
            transition = VariableResolver.resolve((String) this.get("kT"), context).trim();
        }

        Color mcolor = parseColor(color);

        // Convert RGB to XY
        double tempR = mcolor.getRed() > 0.04045 ? Math.pow((mcolor.getRed() + 0.055) / (1.0 + 0.055), 2.4) : mcolor.getRed() / 12.92;
        double tempG = mcolor.getGreen() > 0.04045 ? Math.pow((mcolor.getGreen() + 0.055) / (1.0 + 0.055), 2.4) : mcolor.getGreen() / 12.92;
        double tempB = mcolor.getBlue() > 0.04045 ? Math.pow((mcolor.getBlue() + 0.055) / (1.0 + 0.055), 2.4) : mcolor.getBlue() / 12.92;
        // Linear RGB to CIE XYZ, then normalised to xy chromaticity. For white, 1,1,1 gives
        // X=0.9809, Y=1.0, Z=1.0584, so x≈0.3227 and y≈0.3290.
        double X = tempR * 0.664511 + tempG * 0.154324 + tempB * 0.162028;
        double Y = tempR * 0.283881 + tempG * 0.668433 + tempB * 0.047685;
        double Z = tempR * 0.000088 + tempG * 0.072310 + tempB * 0.986039;
        // Black makes X+Y+Z zero; x and y are then set to 0 to avoid dividing by zero.
        double x = (X + Y + Z) == 0 ? 0 : X / (X + Y + Z);
        double y = (X + Y + Z) == 0 ? 0 : Y / (X + Y + Z);
        // Brightness is the largest linear channel as a percentage. White gives 100; a pure sRGB
        // mid-grey of 0.5 gives about 21.4 after gamma expansion.
        double brightness = Math.max(tempR, Math.max(tempG, tempB)) * 100;

        // Create json
        JSONObject json = new JSONObject();
        // The light is always switched on, so picking a colour also powers it up.
        json.put("on", new JSONObject().put("on", true));
        json.put("dimming", new JSONObject().put("brightness", brightness));
        json.put("color", new JSONObject().put("xy", new JSONObject().put("x", x).put("y", y)));
        if (transition.matches("\\d+")) {
            json.put("dynamics", new JSONObject().put("duration", Integer.parseInt(transition)));
        }

        if (type == 1) {
            // Light
            HueLight light = HueManager.findResourceByName(id);
            HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/light/" + light.deviceType, json.toString());
        } else if (type == 2) {
            // Group
            HueLight light = HueManager.findResourceOfType(id, 2);
            HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/grouped_light/" + light.parentId, json.toString());
        } else if (type == 3) {
            // Zone
            HueLight light = HueManager.findResourceOfType(id, 3);
            HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/grouped_light/" + light.parentId, json.toString());
        }
    }

    private static Color parseColor(String color) {
        // Input is trimmed and lowercased so that " #FF0000 " and named colours in any case parse
        // the same.
        color = color.trim().toLowerCase();

        if (color.startsWith("#")) {
            // hexadecimal
            Logger.getInstance().info("Actions", "Parsing user color text as heximal value.");
            try {
                return Color.web(color);
            } catch (IllegalArgumentException e) {
                Logger.getInstance().error("Actions", "Parsing user color text failed. White is used for the color.");
                return Color.WHITE;
            }
        }

        long countString = color.chars().filter(ch -> ch == ',').count();
        // Exactly two commas means r,g,b. Any other count falls through to named-colour parsing.
        if (countString == 2) {
            Logger.getInstance().info("Actions", "Parsing user color text as comma separated color .");
            String[] components = color.split(",");
            try {
                double r = Double.parseDouble(components[0].trim());
                double g = Double.parseDouble(components[1].trim());
                double b = Double.parseDouble(components[2].trim());

                // If any channel is above 1, all three are treated as 0–255: "255,128,0" becomes 1.0,
                // about 0.502, and 0. "1,1,1" stays as white on the 0–1 scale.
                if (r > 1 || g > 1 || b > 1) {
                    r = r / 255.0;
                    g = g / 255.0;
                    b = b / 255.0;
                }

                return new Color(r, g, b, 1.0);
            } catch (IllegalArgumentException e) {
                Logger.getInstance().error("Actions", "Parsing user color text failed. White is used for the color.");
                return Color.WHITE;
            }
        }

        // Anything Color.web cannot read, here or as hex above, including empty text, falls back
        // to white and does not fail the action.
        try {
            // Try to parse as named color
            Logger.getInstance().info("Actions", "Parsing user color text as named colors.");
            return Color.web(color);
        } catch (Exception e) {
            // Default to white if parsing fails
            Logger.getInstance().error("Actions", "Parsing user color text failed. White is used for the color.");
            return Color.WHITE;
        }
    }

    // Fill the source list for the selected bridge and source type
    private void refreshLights() {
        String bridgeIp = (String) this.get("kB");
        HueBridge bridge = HueManager.findBridge(bridgeIp);
        if (bridge == null) {
            bridge = HueManager.firstBridge();
        }
        if (bridge == null) {
            return;
        }

        lightCombo.getItems().clear();
        int type = (int) this.get("kST");
        switch (type) {
            case 1:
                for (HueLight light : bridge.getLights()) {
                    lightCombo.getItems().add(light);
                }
                break;
            case 2:
                for (HueLight light : bridge.getGroupedLights()) {
                    lightCombo.getItems().add(light);
                }
                break;
            case 3:
                for (HueLight light : bridge.getZones()) {
                    lightCombo.getItems().add(light);
                }
                break;
        }

    }

    /**
     * Build the settings pane
     */
    @Override
    public final Pane buildPane(int width, int height, int addX, int addY, int colorIndex) {
        // self makes it clear that the lambdas act on this action, not on the builder.
        final HueSetColorRawAction self = this;
        ActionPaneBuilder builder = new ActionPaneBuilder(this);

        ArrayList<String> sources = new ArrayList<>();
        for (HueBridge bridge : HueManager.bridges) {
            sources.add(bridge.getAddress());
        }
        String value = (String) this.get("kB");
        if (value == null || value.isBlank()) {
            if (sources.size() > 0) {
                value = sources.get(0);
            }
        }
        builder.<String>addDropdown(1, value, sources, (newValue) -> {
            self.set("kB", newValue);
            self.refreshLights();
        });

        int type = (int) this.get("kST");
        // Changing the resource type must reload the list, since lights, groups and zones come
        // from different bridge collections.
        builder.<ChoiceOption>addDropdown(2, ChoiceOption.find(type, HueManager.resourceTypeOptions), HueManager.resourceTypeOptions, (newValue) -> {
            self.set("kST", newValue.getValue());
            self.refreshLights();
        });

        lightCombo = builder.<HueLight>addDropdown(2, HueManager.findResourceByName((String) this.get("kSOi")), this.lightItems, (newValue) -> {
            // Null arrives while the list is cleared during a refresh; ignoring it keeps the saved
            // source.
            if (newValue != null) {
                self.set("kSOn", newValue.name);
                self.set("kSOi", newValue.id);
            }
        });

        builder.addLabel(2, Messages.get("General.color"), true);

        builder.addTextField(2, (String) self.get("kC"), (newValue) -> {
            self.set("kC", newValue);
        });

        builder.addLabel(2, Messages.get("Hue.action_label.transition_time"), true);
        builder.addTextField(3, (String) self.get("kT"), (newValue) -> {
            self.set("kT", newValue);
        });

        // Fill the light list once the pane is set up.
        Platform.runLater(() -> {
            self.refreshLights();
        });

        return builder;
    }
}
