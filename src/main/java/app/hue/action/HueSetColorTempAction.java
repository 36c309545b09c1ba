package app.hue.action;

import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;
import app.core.editor.BrightnessSlider;
import app.core.launcher.ActionContext2;
import app.core.actions.base.ActionBase;
import app.core.logging.Logger;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Action that turns a Hue light, room or zone on and sets its color temperature through the
 * bridge's CLIP v2 resource endpoints. The stored value is in Kelvin and is converted to mirek
 * only when the action runs.
 */
public class HueSetColorTempAction extends ActionBase {

    /**
     * Integer codes for where this action may be placed. It is a mutable public set filled once at
     * class load, so any code holding it can change it.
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
    String lightName = "";
    private String entityId = "";
    /**
     * Color temperature in Kelvin, 3000 by default. The slider limits it to 2700 to 6550, but a
     * value read by loadSettings is not checked against that range.
     */
    private int colorTemperature = 3000;
    private String bridgeIp = "";
    /**
     * Selects the target kind: 1 is a light, 2 a room, 3 a zone. Any other value makes execute
     * send nothing and makes getTypeLabel return its fallback text.
     */
    int sourceType = 1;
    ComboBox<String> bridgeCombo;
    ComboBox<String> typeCombo;
    ComboBox<String> entityCombo;
    private BrightnessSlider temperatureSlider;

    public HueSetColorTempAction() {
        setOption("link_ref", "hue-set-color-temp");
    }

    @Override
    public final void execute(ActionContext2 context) {
        HueBridge bridge = HueManager.findBridge(bridgeIp);
        if (bridge == null) {
            bridge = HueManager.firstBridge();
        }
        if (bridge == null) {
            Logger.getInstance().error("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Deck Studio or recreate the action and try again");
            return;
        }
        JSONObject resource = new JSONObject();
        // the Hue API expects the color temperature in mirek (1,000,000 / Kelvin)
        final float mirek = 1000000 / (float) this.colorTemperature;
        // The same body both switches the target on and sets its temperature, so running the
        // action on a light that is off also turns it on.
        resource.put("on", new JSONObject().put("on", true));
        resource.put("color_temperature", new JSONObject().put("mirek", (int) mirek));
        // Lights are looked up by name and addressed by deviceType. Rooms and zones are looked up
        // by id and type and addressed through parentId on the grouped_light endpoint.
        if (sourceType == 1) {
            final HueLight entity = HueManager.findResourceByName(entityId);
            if (entity == null) {
                Logger.getInstance().error("Philips Hue", "Could not retrieve the stored Philips Hue entity. Does it still exist? Does Philips Hue shown any prior errors?");
                return;
            }
            HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/light/" + entity.deviceType, resource.toString());
        } else if (sourceType == 2) {
            final HueLight entity = HueManager.findResourceOfType(entityId, sourceType);
            if (entity == null) {
                Logger.getInstance().error("Philips Hue", "Could not retrieve the stored Philips Hue entity. Does it still exist? Does Philips Hue shown any prior errors?");
                return;
            }
            HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/grouped_light/" + entity.parentId, resource.toString());
        } else if (sourceType == 3) {
            final HueLight entity = HueManager.findResourceOfType(entityId, sourceType);
            if (entity == null) {
                Logger.getInstance().error("Philips Hue", "Could not retrieve the stored Philips Hue entity. Does it still exist? Does Philips Hue shown any prior errors?");
                return;
            }
            HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/grouped_light/" + entity.parentId, resource.toString());
        }
    }

    @Override()
    public final String getActionId() {
        return "HUE_LIGHT_SET_COLOR_TEMP_ACTION";
    }

    @Override()
    public final String getDataString() {
        return toJson().toString();
    }

    @Override()
    public final JSONObject toJson() {
        final JSONObject data = new JSONObject();
        data.put("KEY_TYPE", "HUE_LIGHT_SET_COLOR_TEMP_ACTION");
        // The keys below are the persisted format read back by loadSettings. The temperature is
        // stored under the brightness key, so renaming any key breaks actions that are already
        // saved.
        data.put("kIEn", isEnabled());
        data.put("KEY_LIGHT_NAME_VALUE", lightName);
        data.put("KEY_BRIGHTNESS_CHANGE_VALUE", colorTemperature);
        data.put("KEY_LIGHT_ID_VALUE", entityId);
        data.put("KEY_LIGHT_SOURCE_TYPE_VALUE", sourceType);
        data.put("kB", bridgeIp);
        return data;
    }

    @Override()
    public final void loadSettings(String data) {
        // Each key is optional. A missing key keeps the current field value, so an older or
        // partial record loads with the defaults.
        final JSONObject obj = new JSONObject(data);
        if (obj.has("KEY_LIGHT_NAME_VALUE")) {
            this.lightName = obj.getString("KEY_LIGHT_NAME_VALUE");
        }
        if (obj.has("KEY_BRIGHTNESS_CHANGE_VALUE")) {
            this.colorTemperature = obj.getInt("KEY_BRIGHTNESS_CHANGE_VALUE");
        }
        if (obj.has("KEY_LIGHT_ID_VALUE")) {
            this.entityId = obj.getString("KEY_LIGHT_ID_VALUE");
        }
        if (obj.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
            this.sourceType = obj.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
        }
        if (obj.has("kB")) {
            this.bridgeIp = obj.getString("kB");
        }
        if (obj.has("kIEn")) {
            // A key that is present but not a boolean falls back to enabled.
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override()
    public final String getTitle() {
        return "[" + getTypeLabel() + "] " + getSubtitle();
    }

    public final void setBridgeIp(String bridgeIp) {
        this.bridgeIp = bridgeIp;
    }

    @Override()
    public final String getTypeLabel() {
        if (this.sourceType == 1) {
            return Messages.get("Action.Hue_set_color_temperature_prefix") + " " + Messages.get("Option.Hue_type_light");
        }
        if (this.sourceType == 2) {
            return Messages.get("Action.Hue_set_color_temperature_prefix") + " " + Messages.get("Option.Hue_type_room");
        }
        if (this.sourceType == 3) {
            return Messages.get("Action.Hue_set_color_temperature_prefix") + " " + Messages.get("Option.Hue_type_zone");
        }
        return "Set Color Temperature for";
    }

    @Override()
    public final String getSubtitle() {
        // The subtitle shows the Kelvin value followed by a percent sign, e.g. "Desk with 3000%".
        return lightName + " with " + this.colorTemperature + "%";
    }

    @Override()
    public final Color getPrimaryColor() {
        return HueColors.ThemeColors.primary(12);
    }

    @Override()
    public final Color getSecondaryColor() {
        return HueColors.ThemeColors.secondary(12);
    }

    @Override()
    public final boolean isHoldable() {
        return false;
    }

    /**
     * Rebuilds the bridge list from HueManager.bridges. The first bridge is picked, and bridgeIp
     * set to it, only when nothing is selected yet; an existing choice is kept even if that bridge
     * is no longer in the list.
     */
    private void populateBridges() {
        bridgeCombo.getItems().clear();
        for (HueBridge bridge : HueManager.bridges) {
            bridgeCombo.getItems().add(bridge.getAddress());
        }
        if ((bridgeCombo.getValue() == null || bridgeCombo.getValue().isEmpty()) && bridgeCombo.getItems().size() > 0) {
            bridgeCombo.setValue(bridgeCombo.getItems().get(0));
            bridgeIp = bridgeCombo.getItems().get(0);
        }
    }

    /**
     * Fills the entity list from the chosen bridge for the current sourceType. The list is cleared
     * first, so an empty bridgeIp or no reachable bridge leaves it empty.
     */
    final void populateEntities() {
        entityCombo.getItems().clear();
        if (bridgeIp.isEmpty()) {
            return;
        }
        HueBridge bridge = HueManager.findBridge(bridgeIp);
        if (bridge == null) {
            bridge = HueManager.firstBridge();
        }
        if (bridge == null) {
            return;
        }
        switch (sourceType) {
            case 1:
                for (HueLight light : bridge.getLights()) {
                    entityCombo.getItems().add(light.name);
                }
                break;
            case 2:
                for (HueLight light : bridge.getGroupedLights()) {
                    entityCombo.getItems().add(light.name);
                }
                break;
            case 3:
                for (HueLight light : bridge.getZones()) {
                    entityCombo.getItems().add(light.name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves a picked name to its id case-insensitively, using the first match, and sets
     * sourceType to match the type combo. An unknown bridge falls back to the first one, as in
     * populateEntities.
     */
    void selectEntity(String name) {
        if (typeCombo.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_light"))) {
            HueBridge bridge = HueManager.findBridge(bridgeIp);
            if (bridge == null) bridge = HueManager.firstBridge();
            for (HueLight light : bridge.getLights()) {
                if (light.name.equalsIgnoreCase(name)) {
                    this.entityId = light.id;
                    this.sourceType = 1;
                    break;
                }
            }
        } else if (typeCombo.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_room"))) {
            HueBridge bridge = HueManager.findBridge(bridgeIp);
            if (bridge == null) bridge = HueManager.firstBridge();
            for (HueLight light : bridge.getGroupedLights()) {
                if (light.name.equalsIgnoreCase(name)) {
                    this.entityId = light.id;
                    this.sourceType = 2;
                    break;
                }
            }
        } else if (typeCombo.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_zone"))) {
            HueBridge bridge = HueManager.findBridge(bridgeIp);
            if (bridge == null) bridge = HueManager.firstBridge();
            for (HueLight light : bridge.getZones()) {
                if (light.name.equalsIgnoreCase(name)) {
                    this.entityId = light.id;
                    this.sourceType = 3;
                    break;
                }
            }
        }
    }

    @Override()
    public final Pane buildControls(int index, int topMargin, int bottomMargin, int topLeftRadius, int bottomLeftRadius) {
        final String primaryColor = ColorUtils.toHex(getPrimaryColor());
        final String secondaryColor = ColorUtils.toHex(getSecondaryColor());
        final HBox container = new HBox(0);
        final Label label = new Label(getTypeLabel());
        label.setStyle("-fx-background-color: " + primaryColor + ";"
                + "-fx-background-radius: " + topLeftRadius + " 0 0 " + bottomLeftRadius + "; "
                + "-fx-pref-height: 36px;"
                + "-fx-padding: 0 0 0 20;"
                + "-fx-text-fill: #ffffff;");
        container.getChildren().add(label);
        StackPane lightComboWrapper = new StackPane();
        lightComboWrapper.setStyle("-fx-background-color: " + primaryColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        bridgeCombo = new ComboBox<>();
        bridgeCombo.setStyle("-fx-background-color: " + secondaryColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-padding: 0 0 0 10;"
                + "-fx-font-size: 13px;");
        bridgeCombo.setCellFactory((final ListView<String> list) -> {
            return new ColorCell(this, secondaryColor);
        });
        bridgeCombo.setButtonCell(new ButtonCell(this));
        bridgeCombo.setOnAction(new BridgeChangeHandler(this));
        bridgeCombo.setValue(bridgeIp);
        lightComboWrapper.getChildren().add(bridgeCombo);
        container.getChildren().add(lightComboWrapper);
        StackPane typeComboWrapper = new StackPane();
        typeComboWrapper.setStyle("-fx-background-color: " + primaryColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        typeCombo = new ComboBox<>();
        typeCombo.setStyle("-fx-background-color: " + secondaryColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;");
        typeCombo.setCellFactory((final ListView<String> list) -> {
            return new TypeCell(this, secondaryColor);
        });
        typeCombo.setOnAction(new TypeChangeHandler(this));
        typeCombo.getItems().add(Messages.get("Option.Hue_type_light"));
        typeCombo.getItems().add(Messages.get("Option.Hue_type_room"));
        typeCombo.getItems().add(Messages.get("Option.Hue_type_zone"));
        // If sourceType maps to no label, the combo falls back to the light type so that it never
        // shows empty.
        typeCombo.setValue(HueLight.typeLabel(sourceType));
        if (typeCombo.getValue() == null || typeCombo.getValue().isEmpty()) {
            typeCombo.setValue(Messages.get("Option.Hue_type_light"));
        }
        typeComboWrapper.getChildren().add(typeCombo);
        container.getChildren().add(typeComboWrapper);
        StackPane entityComboWrapper = new StackPane();
        entityComboWrapper.setStyle("-fx-background-color: " + primaryColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        entityCombo = new ComboBox<>();
        entityCombo.setStyle("-fx-background-color: " + secondaryColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;");
        entityCombo.setCellFactory((final ListView<String> list) -> {
            return new EntityCell(this, secondaryColor);
        });
        entityCombo.setOnAction(new EntityChangeHandler(this));
        entityCombo.setValue(lightName);
        entityComboWrapper.getChildren().add(entityCombo);
        container.getChildren().add(entityComboWrapper);
        StackPane sliderWrapper = new StackPane();
        sliderWrapper.setStyle("-fx-background-color: " + primaryColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 5 0 10;"
                + "-fx-background-radius: 0 10 10 0;"
                + "-fx-text-fill: #ffffff;");
        // The slider range is in Kelvin and moves in 50 K steps. Its change callback stores the
        // value directly into colorTemperature.
        temperatureSlider = new BrightnessSlider();
        temperatureSlider.setMin(2700.0);
        temperatureSlider.setMax(6550.0);
        temperatureSlider.setStep(50d);
        temperatureSlider.setTickUnit(50);
        temperatureSlider.setOnChange((number, number2) -> {
            int val = (int) number;
            this.colorTemperature = val;
        });
        temperatureSlider.setColors(secondaryColor, primaryColor);
        // The slider is set from the stored value after the callback is attached, so a change
        // fired here writes the value back to colorTemperature.
        temperatureSlider.setValue(this.colorTemperature);
        sliderWrapper.getChildren().add(temperatureSlider);
        container.getChildren().add(sliderWrapper);
        HBox.setMargin(label, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(lightComboWrapper, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(typeComboWrapper, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(entityComboWrapper, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(sliderWrapper, new Insets(topMargin, 0, bottomMargin, 0));
        // The combos have to exist before these calls, because both write into them;
        // populateBridges also has to run first, since it may set bridgeIp, which populateEntities
        // reads.
        populateBridges();
        populateEntities();
        return container;
    }
}

final class BridgeChangeHandler implements EventHandler<ActionEvent> {

    private HueSetColorTempAction owner;
    private HueBrightnessAction brightnessOwner;

    BridgeChangeHandler(HueSetColorTempAction owner) {
        this.owner = owner;
    }

    BridgeChangeHandler(HueBrightnessAction owner) {
        this.brightnessOwner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        if (brightnessOwner != null) {
            brightnessOwner.setValue("kB", brightnessOwner.bridgeBox.getValue());
            brightnessOwner.populateLights();
            return;
        }
        // On a bridge change the entity list is rebuilt for the new bridge. entityId and lightName
        // keep their earlier values until a new entity is picked.
        owner.setBridgeIp(owner.bridgeCombo.getValue());
        owner.populateEntities();
    }
}

final class EntityChangeHandler implements EventHandler<ActionEvent> {

    private HueSetColorTempAction owner;

    EntityChangeHandler(HueSetColorTempAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        // A null value, which can occur while the list is being cleared, is ignored so that the
        // stored name is kept.
        if (owner.entityCombo.getValue() == null) {
            return;
        }
        owner.lightName = owner.entityCombo.getValue();
        owner.selectEntity(owner.lightName);
    }
}

final class TypeCell extends ListCell<String> {

    private String color;

    TypeCell(HueSetColorTempAction owner, String color) {
        super();
        this.color = color;
    }

    TypeCell(HueColorTempAction owner, String color) {
        this.color = color;
    }

    TypeCell(HueBrightnessAction owner, String color) {
        this.color = color;
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // A recycled cell has to drop both its text and its style, or it would show a previous
        // item.
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);
            setStyle("-fx-background-color: " + color + ";");
        }
    }
}

final class EntityCell extends ListCell<String> {

    private String color;

    EntityCell(HueSetColorTempAction owner, String color) {
        super();
        this.color = color;
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);
            setStyle("-fx-background-color: " + color + ";");
        }
    }
}
