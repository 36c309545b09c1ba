package app.hue.action;

import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.editor.ActionSource;
import app.core.launcher.ActionContext2;
import app.core.localstates.VariableRegistry;
import app.core.logging.Logger;
import app.core.theme.ThemeColors;
import app.desktop.ColorUtils;
import app.desktop.StringUtils;
import app.gui.values.dialogs.ColorDialog;
import app.gui.values.model.ElementFilter;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;
import app.hue.HueResponseError;
import app.main.MainWindow;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Action that reads the current state of one Hue light and stores it as a JSON string, either in a
 * local variable or in the shared VariableRegistry.
 */
public class HueStoreCurrentStateAction extends ActionBase {

    /**
     * Contexts this action may be placed in; the numbers are matched elsewhere and are left as
     * they stand.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Default settings. kS1 holds the target value as ElementFilter JSON, kB the bridge address,
     * kSOn and kSOi the selected light's name and id. kST is fixed at 1 here because only single
     * lights are offered.
     */
    public HueStoreCurrentStateAction() {
        this.put("kActionType", "HUE_STORE_CURRENT_STATE_ACTION");
        this.put("kName", Messages.get("Hue.menu_item.store_current_state")); //$NON-NLS-1$
        this.put("kMN", Messages.get("Hue.menu_item.store_current_state")); //$NON-NLS-1$
        this.put("kCI", 15);
        this.put("kColorIndex", 12);
        this.put("kIsEvent", false);
        this.put("kIsEdit", false);
        this.put("kISC", false);
        this.putSetting("kS1", "");
        this.putSetting("kB", "");
        this.putSetting("kSOn", "");
        this.putSetting("kST", 1);
        this.putSetting("kSOi", "");
        this.put("link_ref", "hue-store-current-light-state");
    }

    private ArrayList<HueLight> lightItems = new ArrayList<>();
    private ComboBox<HueLight> lightCombo = null;
    private ActionSource colorPicker = null;

    /**
     * Execute the action. Reads the current state of the selected Hue light and stores it in the linked value.
     */
    @Override
    public final void execute(ActionContext2 context) {
        // The target value is parsed first so that nothing is sent to the bridge when there is
        // nowhere to store the result. An empty or unparsable kS1 ends the action here.
        ElementFilter link = null;
        try {
            String linkStr = (String) this.get("kS1");
            link = ElementFilter.parse(linkStr);
        } catch (Exception e) {
            Logger.getInstance().error("Actions", "Could not run the Store Hue Light Source state action, Value is undefined");
            return;
        }

        // Callers may pass no context; a fresh one still lets a $local{ key be set, though that
        // value only lives in this run.
        if (context == null) {
            context = new ActionContext2();
        }

        String bridgeIp = (String) this.get("kB");
        // An unknown or empty address falls back to the first connected bridge. Execution stops
        // only when no bridge is connected at all.
        HueBridge bridge = HueManager.findBridge(bridgeIp);
        if (bridge == null) {
            bridge = HueManager.firstBridge();
        }
        if (bridge == null) {
            Logger.getInstance().error("Philips Hue", "Cannot get source information to store in Value. Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }

        // The stored id is the lookup key for the light; a blank id means the user never picked
        // one in the pane.
        String id = (String) this.get("kSOi");
        if (id == null || id.isBlank()) {
            Logger.getInstance().error("Philips Hue", "Cannot get source information to store in Value. No source was selected.");
            return;
        }

        JSONObject json = new JSONObject();

        // Get the Hue Light Source
        HueLight source = HueManager.findResourceByName(id);
        if (source == null) {
            Logger.getInstance().error("Philips Hue", "Cannot get source information to store in Value. The selected source was not found, please recreate the action and try again.");
            return;
        }
        // The light's state is fetched on every run, so the stored value reflects the bridge at
        // the moment of execution and not when the action was set up.
        HueResponseError response = HueManager2.sendRequest("GET", bridge, "/clip/v2/resource/light/" + source.deviceType, null);
        // Errors are only logged here; whether the reply is usable is decided by the data check
        // below.
        response.logError();
        JSONObject data = response.toJson();
        // The reply must carry a non-empty data array; only its first entry is used.
        if (data != null && data.has("data") && data.getJSONArray("data").length() != 0) {
            // Light response successfull! Get the first light and store it in the json
            JSONObject hueState = data.getJSONArray("data").getJSONObject(0);
            // Each part is copied only when present and non-null, so the stored JSON holds just
            // the fields this light reports. A light without colour support, for example, yields
            // only on and dimming.
            if (hueState.has("on") && !hueState.isNull("on")) {
                json.put("on", hueState.getJSONObject("on"));
            }
            if (hueState.has("dimming") && !hueState.isNull("dimming")) {
                json.put("dimming", hueState.getJSONObject("dimming"));
            }
            if (hueState.has("color") && !hueState.isNull("color")) {
                json.put("color", hueState.getJSONObject("color"));
            }
            // Colour temperature is kept only when mirek is set. The bridge can report the object
            // with mirek null while the light is in colour mode, and storing that would carry a
            // null temperature into the value.
            if (hueState.has("color_temperature") && !hueState.isNull("color_temperature")) {
                JSONObject color_temp = hueState.getJSONObject("color_temperature");
                if (color_temp.has("mirek") && !color_temp.isNull("mirek")) {
                    json.put("color_temperature", color_temp);
                }
            }
            // Only the active effect is kept, not the list of supported effects, so the stored
            // object has the shape of a write request.
            if (hueState.has("effects") && !hueState.isNull("effects")) {
                JSONObject effects = hueState.getJSONObject("effects");
                if (effects.has("effect") && !effects.isNull("effect")) {
                    JSONObject newEffect = new JSONObject();
                    newEffect.put("effect", effects.get("effect"));
                    json.put("effects", newEffect);
                }
            }
            // The effects_v2 status is reshaped into action.effect, the form used when sending an
            // effect, so the stored JSON can later be replayed as a state update.
            if (hueState.has("effects_v2") && !hueState.isNull("effects_v2")) {
                JSONObject effects = hueState.getJSONObject("effects_v2");
                if (effects.has("status") && !effects.isNull("status")) {
                    JSONObject status = effects.getJSONObject("status");
                    if (status.has("effect") && !status.isNull("effect")) {
                        JSONObject newEffect = new JSONObject();
                        JSONObject newAction = new JSONObject();
                        newAction.put("effect", status.get("effect"));
                        newEffect.put("action", newAction);
                        json.put("effects_v2", newEffect);
                    }
                }
            }

            // With no matching fields, toString gives "{}". That string is not blank, so an empty
            // object is still stored.
            final String result = json.toString();
            if (result == null || result.isBlank()) {
                Logger.getInstance().error("Philips Hue", "Cannot get source information to store in Value. Failed to retrieve the state from Hue.");
                return;
            }

            Logger.getInstance().info("Actions", "Result: " + result);

            // if $local{xxx} then store variable local and not in state store.
            if (link.getKey().contains("$local{")) {
                context.setVariable(link.getKey(), result);
            } else {
                final VariableRegistry store = VariableRegistry.getInstance();
                store.set(link.getKey(), result);
            }
        } else {
            Logger.getInstance().error("Philips Hue", "Unexpected response from Hue, can't store the current state of the light.");
            return;
        }
    }

    /**
     * Builds the settings row: bridge, light, a label, then the target-value picker.
     */
    private HBox buildSettings() {

        ActionPaneBuilder builder = new ActionPaneBuilder(this);
        builder.addLabel(1, Messages.get("HueStoreCurrentStateAction.prefix"), true);
        ArrayList<String> sources = new ArrayList<>();
        for (HueBridge bridge : HueManager.bridges) {
            sources.add(bridge.getAddress());
        }
        String value = (String) this.get("kB");
        if (value == null || value.isBlank()) {
            // When no bridge was saved yet, the first known bridge is shown, but kB is only
            // written when the user changes the dropdown.
            if (sources.size() > 0) {
                value = sources.get(0);
            }
        }

        // Changing the bridge reloads the light list, because lights are listed per bridge.
        builder.<String>addDropdown(2, value, sources, (newValue) -> {
            this.set("kB", newValue);
            this.refreshLightList();
        });

        // The combo starts from the saved id and uses lightItems as its backing list.
        // refreshLightList fills it later via the combo's items.
        lightCombo = builder.<HueLight>addDropdown(2, HueManager.findResourceByName((String) this.get("kSOi")), this.lightItems, (newValue) -> {
            // A null selection happens while the list is cleared and refilled; it must not wipe
            // the saved light.
            if (newValue != null) {
                this.set("kSOn", newValue.name);
                this.set("kSOi", newValue.id);
            }
        });

        builder.addLabel(2, Messages.get("LogicUrlToStateAction.prefex_to_state"), true);

        // A missing or broken link only leaves the picker text empty; the pane must still open.
        ElementFilter link = null;
        try {
            String linkStr = (String) this.get("kS1");
            link = ElementFilter.parse(linkStr);
        } catch (Exception e) {
            // ignore
        }
        String linkValue = "";
        if (link != null) {
            linkValue = link.getLabel();
        }

        colorPicker = builder.addColorPicker(1, linkValue, (e) -> {
            // Dialog colours follow this action's colour index so the picker matches the action's
            // theme.
            final String hueathemecolor = ColorUtils.toWebColor(ThemeColors.instance.getBackground((int) this.read("kColorIndex")));
            final String hueatextcolor = ColorUtils.toWebColor(ThemeColors.instance.getText((int) this.read("kColorIndex")));

            ColorDialog dialog = new ColorDialog(400, 400, hueathemecolor, hueatextcolor, true, (selection) -> {
                // The whole filter is stored as JSON so execute and getLink can parse it back with
                // ElementFilter.parse.
                this.set("kS1", selection.getFilter().toJson().toString());
                final String linkValue_ = selection.getFilter().getLabel();
                colorPicker.setText(linkValue_);
                // Listeners are told explicitly because the picker text is changed in code, not by
                // typing.
                notifyChange(changeListener);
            });
            StringUtils.placeDialog(dialog, 400, colorPicker);
            dialog.initOwner(MainWindow.stage);
            dialog.show();
        });

        // Fill the light list once the pane is set up.
        Platform.runLater(() -> {
            this.refreshLightList();
        });

        return builder;
    }

    // Get all lights for the target bridge
    private void refreshLightList() {
        // Uses the same bridge fallback as execute so the list matches the bridge the action will
        // really use.
        String bridgeIp = (String) this.get("kB");
        HueBridge bridge = HueManager.findBridge(bridgeIp);
        if (bridge == null) {
            bridge = HueManager.firstBridge();
        }
        if (bridge == null) {
            return;
        }

        // The list is rebuilt from scratch; clearing first avoids lights from a previous bridge
        // remaining.
        lightCombo.getItems().clear();
        for (HueLight light : bridge.getLights()) {
            lightCombo.getItems().add(light);
        }
    }

    /**
     * Keys are compared ignoring case. An empty link never matches, while a link that fails to
     * parse counts as a match.
     */
    public final boolean matchesLink(ElementFilter link) {
        try {
            String str = (String) this.get("kS1");
            if (str == null || str.isBlank()) {
                return false;
            } else {
                ElementFilter linkF = ElementFilter.parse(str);
                if (linkF.getKey().equalsIgnoreCase(link.getKey())) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns null instead of throwing when kS1 is empty or unparsable.
     */
    public final ElementFilter getLink() {
        try {
            String linkStr = (String) this.get("kS1");
            return ElementFilter.parse(linkStr);
        } catch (Exception e) {
            return null;
        }
    }

    public final void setLink(ElementFilter link) {
        this.set("kS1", link.toJson().toString());
    }

    /**
     * Build the settings pane. Takes the value from the ActionBase and show it
     * in the pane.
     */
    @Override
    public final Pane buildPane(int width, int height, int addX, int addY, int colorIndex) {
        return this.buildSettings();
    }
}
