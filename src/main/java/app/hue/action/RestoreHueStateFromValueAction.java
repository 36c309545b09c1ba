package app.hue.action;

import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.editor.ActionSource;
import app.core.editor.ColorPickerListener;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.localstates.VariableRegistry;
import app.core.localstates.VariableValue;
import app.core.logging.Logger;
import app.core.theme.HueColors;
import app.main.MainWindow;
import app.desktop.ColorUtils;
import app.desktop.StringUtils;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.gui.values.model.ElementFilter;
import app.gui.values.dialogs.ColorDialog;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class RestoreHueStateFromValueAction extends ActionBase {

    /**
     * Ids of the contexts this action may be placed in, filled once when the class loads.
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

    private ArrayList<HueLight> lightItems = new ArrayList<>();

    private ComboBox<HueLight> comboBox = null;
    private ActionSource stateControl = null;

    /**
     * Settings start empty except the source type (1, the lights list) and the transition time of
     * 400 ms, stored as text so it can hold variable references.
     */
    public RestoreHueStateFromValueAction() {
        setProperty("kActionType", "HUE_RESTORE_STATE_WITH_VALUE_ACTION");
        setProperty("kName", Messages.getString("Hue.menu_item.restore_state_from_value"));
        setProperty("kMN", Messages.getString("Hue.menu_item.restore_state_from_value"));
        setProperty("kCI", 15);
        setProperty("kColorIndex", 12);
        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kISC", false);
        initSetting("kS1", "");
        initSetting("kB", "");
        initSetting("kSOn", "");
        initSetting("kST", 1);
        initSetting("kSOi", "");
        initSetting("kTT", "400");
        this.setProperty("link_ref", "hue-restore-light-state");
    }

    @Override
    public void execute(ActionContext2 context) {

        ElementFilter elementFilter;
        try {
            // The value picker stores its selection as serialized JSON in this setting, so a
            // missing or malformed selection aborts the run.
            elementFilter = ElementFilter.parse((String) this.getSetting("kS1"));
        } catch (Exception e) {
            Logger.getInstance().error("Actions", "Could not run the Restore Hue Light State action, Value is undefined");
            return;
        }

        final String bridgeIP = (String) this.getSetting("kB");
        // An unknown or blank bridge IP falls back to the default bridge; only when neither exists
        // does the action stop.
        HueBridge bridge = HueManager.getBridge(bridgeIP);
        if (bridge == null) {
            bridge = HueManager.getDefaultBridge();
        }
        if (bridge == null) {
            Logger.getInstance().error("Philips Hue", "Cannot restore state from Value. Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Panel Hub or recreate the action and try again");
            return;
        }

        final String sourceId = (String) this.getSetting("kSOi");
        if (sourceId == null || sourceId.isBlank()) {
            Logger.getInstance().error("Philips Hue", "Cannot restore state from Value. No source was selected.");
            return;
        }

        // The setting may hold variable references, so it is resolved against the running context
        // before parsing.
        final String transitionTime = VariableResolver.resolve((String) this.getSetting("kTT"), context);
        int parsedTransitionTime;
        try { 
            parsedTransitionTime = Integer.parseInt(transitionTime);
            // Converts milliseconds to tenths of a second with rounding, so the default "400"
            // becomes 4 and 450 becomes 5.
            parsedTransitionTime = Math.round(parsedTransitionTime / 100f);
        } catch(Exception e) { 
            Logger.getInstance().warn("Philips Hue", "The given transition time is not a valid number. 400 ms will be used.");
            parsedTransitionTime = 4;
        }

        String value = "";
        // Ids holding "$local{" are read from the context's local values; all others go through
        // the global variable registry, and a missing variable leaves the value empty.
        if (elementFilter.getId().contains("$local{")) {
            value = context.getLocalValue(elementFilter.getId());
        } else {
            VariableValue varValue = null;
            varValue = VariableRegistry.getInstance().find(elementFilter.getId());
            if (varValue != null) {
                value = (String) varValue.getValue();
            }
        }
        // An empty or missing value is rejected here, before JSON parsing, so the two failures log
        // distinct numbered messages.
        if (value == null || value.isBlank()) {
            Logger.getInstance().error("Actions", "Could not run the Restore Hue Light State action (1), Value is not a proper formatted Hue Light Source State JSON object.");
            return;
        }
        JSONObject content;
        try {
            content = new JSONObject(value);
        } catch (Exception e) {
            Logger.getInstance().error("Actions", "Could not run the Restore Hue Light State action (2), Value is not a proper formatted Hue Light Source State JSON object.");
            return;
        }

        // Only the copied keys below are sent; any other key in the stored state is dropped from
        // the request body.
        JSONObject runContent = new JSONObject();

        // ON
        if (content.has("on")) {
            if (!content.isNull("on")) {
                runContent.put("on", content.getJSONObject("on"));
            }
        }

        // DIMMING
        if (content.has("dimming")) {
            if (!content.isNull("dimming")) {
                runContent.put("dimming", content.getJSONObject("dimming"));
            }
        }

        // COLOR
        if (content.has("color")) {
            if (!content.isNull("color")) {
                runContent.put("color", content.getJSONObject("color"));
            }
        }

        // COLOR TEMP
        if (content.has("color_temperature")) {
            if (!content.isNull("color_temperature")) {
                runContent.put("color_temperature", content.getJSONObject("color_temperature"));
            }
        }

        // EFFECTS V1
        if (content.has("effects")) {
            if (!content.isNull("effects")) {
                JSONObject effects = content.getJSONObject("effects");
                if (effects.has("effect") && !effects.isNull("effect")) {
                    JSONObject effectsBody = new JSONObject();
                    effectsBody.put("effect", effects.get("effect"));
                    runContent.put("effects", effectsBody);
                }
            }
        }

        // EFFECTS V2
        if (content.has("effects_v2")) {
            if (!content.isNull("effects_v2")) {
                JSONObject effects_v2 = content.getJSONObject("effects_v2");
                if (effects_v2.has("action") && !effects_v2.isNull("action")) {
                    JSONObject action = effects_v2.getJSONObject("action");
                    if (action.has("effect") && !action.isNull("effect")) {
                        JSONObject runEffectsV2 = new JSONObject();
                        JSONObject runEffectsV2Body = new JSONObject();
                        runEffectsV2Body.put("effect", action.get("effect"));
                        runEffectsV2.put("action", runEffectsV2Body);
                        runContent.put("effects_v2", runEffectsV2);
                    }
                }
            }
        }

        // The fade goes in milliseconds, from the tenths of a second parsed above.
        runContent.put("dynamics", new JSONObject().put("duration", parsedTransitionTime * 100));

        final HueLight light = HueManager.getLight(sourceId);
        HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/light/" + light.deviceType, runContent.toString());

    }

    /**
     * Builds the editor row: bridge, source type, source, the value to restore from, and
     * transition time.
     */
    private HBox buildSettings() {
        HBox box = new ActionPaneBuilder(this);
        String tmpString = null;
        ((ActionPaneBuilder) box).addLabel(1, Messages.getString("HueRestoreStateFromValueAction.prefix"), true);

        // select bridge
        ArrayList<String> bridgeItems = new ArrayList<>();
        for (HueBridge bridge : HueManager.bridges) {
            bridgeItems.add(bridge.getIp());
        }
        tmpString = (String) getSetting("kB");
        // With no saved bridge, the first known bridge is shown as the initial choice.
        if ((tmpString == null || tmpString.isBlank()) && bridgeItems.size() > 0) {
            tmpString = bridgeItems.get(0);
        }
        ((ActionPaneBuilder) box).addChoice(2, tmpString, bridgeItems, (var) -> {
            String selected = (String) var;
            setSetting("kB", selected);
            // Changing bridge or type invalidates the source list, so both handlers reload it.
            refreshLightItems();
        });

        // select type
        int sourceTypeId = (int) getSetting("kST");
        ((ActionPaneBuilder) box).addChoice(2, ChoiceOption.find(sourceTypeId, HueManager.resourceTypeOptions), HueManager.resourceTypeOptions, (var) -> {
            ChoiceOption selected = (ChoiceOption) var;
            setSetting("kST", selected.getId());
            refreshLightItems();
        });

        // select source
        final String lightSourceId = (String) getSetting("kSOi");
        // The combo box is kept so refreshLightItems can repopulate it after the pane exists.
        this.comboBox = (ComboBox) ((ActionPaneBuilder) box).addChoice(2, HueManager.getLight(lightSourceId), lightItems, (var) -> {
            HueLight light = (HueLight) var;
            // A null selection happens while the list is being cleared, and must not wipe the
            // saved source.
            if (light != null) {
                setSetting("kSOn", light.name);
                setSetting("kSOi", light.id);
            }
        });

        ((ActionPaneBuilder) box).addLabel(2, Messages.getString("HueRestoreStateFromValueAction.prefex_to_state"), true);

        // restore state to TITLE
        ElementFilter elementFilter = null;
        // A missing or malformed saved value just leaves the picker title empty.
        try {
            elementFilter = ElementFilter.parse((String) getSetting("kS1"));
        } catch (Exception e) {
        }
        String visibleTitle = "";
        if (elementFilter != null) {
            visibleTitle = elementFilter.getTitle();
        }
        final ColorPickerListener var1 = (e) -> {

            int nBindColor = (int) getProperty("kColorIndex");
            String mColStr = ColorUtils.toHex(HueColors.instance.getColor(nBindColor));
            String fColStr = ColorUtils.toHex(HueColors.instance.getForegroundColor(nBindColor));
            // The dialog writes the chosen element back as JSON and updates the picker text so the
            // pane stays in sync without a rebuild.
            ColorDialog f = new ColorDialog(400, 400, mColStr, fColStr, true, (default888) -> {
                setSetting("kS1", default888.getElement().toJson().toString());
                String visual00 = default888.getElement().getTitle();
                this.stateControl.setText(visual00);
                notifyChanged(owner);
            });
            StringUtils.placeNear(f, 400, this.stateControl);
            f.initOwner(MainWindow.MainWindow);
            f.show();
        };
        stateControl = ((ActionPaneBuilder) box).addValuePicker(2, visibleTitle, var1);

        // transition time
        ((ActionPaneBuilder) box).addSubLabel(2, Messages.getString("Hue.action_label.transition_time"));
        ((ActionPaneBuilder) box).addTextField(3, (String) getSetting("kTT"), (var) -> {
            setSetting("kTT", var);
        });

        // Deferred to the FX thread's next pass so comboBox is assigned and the pane is built
        // before it is filled.
        Platform.runLater(() -> {
            refreshLightItems();
        });

        return ((ActionPaneBuilder) box);
    }

    /**
     * Reloads the source list for the chosen bridge and source type; with no bridge at all the
     * current list is left untouched.
     */
    private void refreshLightItems() {

        final String bridgeIP = (String) this.getSetting("kB");
        HueBridge bridge = HueManager.getBridge(bridgeIP);
        if (bridge == null) {
            bridge = HueManager.getDefaultBridge();
        }
        if (bridge == null) {
            return;
        }

        comboBox.getItems().clear();

        // Type 1 lists lights, 2 light groups, 3 zones; any other id leaves the list empty.
        switch ((int) getSetting("kST")) {
            case 1:
                for (final HueLight item : bridge.getLights()) {
                    comboBox.getItems().add(item);
                }
                break;
            case 2:
                for (final HueLight item : bridge.getLightGroups()) {
                    comboBox.getItems().add(item);
                }
                break;
            case 3:
                for (final HueLight item : bridge.getZones()) {
                    comboBox.getItems().add(item);
                }
                break;
        }

    }

    /**
     * Compares the stored value's id with the given filter's id, ignoring case; a blank stored
     * value never matches.
     */
    public final boolean matchesState(ElementFilter _elementFilter) {

        try {
            String state = (String) this.getSetting("kS1");
            if (state == null || state.isBlank()) {
                return false;
            }
            ElementFilter myElementFilter = ElementFilter.parse(state);
            if (myElementFilter.getId().equalsIgnoreCase(_elementFilter.getId()) == false) {
                return false;
            }
        } catch (Exception e) {
        }

        return true;

    }

    /**
     * Returns null when the stored value is missing or cannot be parsed.
     */
    public final ElementFilter getState() {
        try {
            return ElementFilter.parse((String) this.getSetting("kS1"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the filter in the same JSON form the value picker writes.
     */
    public final void setState(final ElementFilter elementFilter) {
        this.setSetting("kS1", elementFilter.toJson().toString());
    }

    /**
     * The colour and layout arguments are not used; the pane is rebuilt from the current settings
     * on each call.
     */
    @Override
    public final Pane createPane(int colorIndexLayer3, int colorIndexLayer2, int colorIndexLayer1, int paneMode, int listIndex) {

        return buildSettings();

    }

}
