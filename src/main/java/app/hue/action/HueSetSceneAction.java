package app.hue.action;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.desktop.StringUtils;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;
import app.hue.HueScene;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueSetSceneAction extends ActionBase {

    public HueSetSceneAction() {
        setMetadata("link_ref", "hue-set-scene");
    }

    /**
     * Codes of the contexts this action may be placed in. Being a set, the order of the add calls
     * has no effect.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN  = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    @Override
    final public void execute(ActionContext2 actionContext) {

        // If the saved bridge address is not found, the first known bridge is used instead, so an
        // action saved against a bridge whose address has changed still runs. With no bridge at
        // all the action logs an error and does nothing.
        HueBridge bridge = HueManager.findBridge(bridgeIp);
        if(bridge == null){
            bridge = HueManager.firstBridge();
            if(bridge == null) {
                Logger.getInstance().error("Philips Hue","Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Deck Studio or recreate the action and try again");
                return;
            }
        }

        // The request body is {"recall":{"action":"active"}}, which is sent to the scene resource
        // to activate it.
        JSONObject jsonObject = new JSONObject().put("recall", new JSONObject()
                .put("action", "active")
        );

        if(this.scene == null) {
            Logger.getInstance().error("Philips Hue","No scene was chosen for this action. Please pick a scene and try again.");
            return;
        }

        // A scene saved with a V2 id is recalled directly. Otherwise the stored V1 id is matched
        // against the scenes found for the stored room or zone, so the action still works after
        // the bridge moves to the V2 API.
        if(this.scene.getIdV2() != null) {
            // V2  scene
            HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/scene/" + this.scene.getIdV2(), jsonObject.toString());

        }else{
            // V1 scene should map to V2 scene with same "id" value on the V1 scene
            String stored_object_id = this.lightId;
            // The room or zone is looked up by its stored id and by sourceType (2 or 3). Its
            // deviceType is then used as the name key for the bridge scene lookup.
            HueLight v2_source_object = HueManager.findResourceOfType(stored_object_id, this.sourceType);
            if(v2_source_object != null){
                HueLight v2_source = v2_source_object;
                ArrayList<HueScene> scenes = bridge.findScenesByName(v2_source.deviceType);
                if(scenes.size() > 0){
                    for(HueScene chkSc : scenes) {
                        // A match on either the V1 id or the V2 id counts, because the stored id
                        // may hold either form. Only the first matching scene is recalled.
                        if(chkSc.getId().equalsIgnoreCase(this.scene.getId()) || chkSc.getIdV2().equalsIgnoreCase(this.scene.getId())) {
                            HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/scene/" + chkSc.getIdV2(), jsonObject.toString());
                            break;
                        }
                    }
                    // This returns even when no scene matched, so a missing match is not logged.
                    // Only an empty scene list or a missing source reaches the error logs below.
                    return;
                }else{
                    Logger.getInstance().error("Philips Hue","Could not find v2 scene object from v1 stored ID. Please recreate the action if this keeps failing.");
                }
            }else{
                Logger.getInstance().error("Philips Hue","Could not find v2 source object from v1 stored ID. Please recreate the action if this keeps failing.");
            }
        }

    }

    @Override
    final public String getActionId() {
        return "HUE_LIGHT_SCENE_ACTION";
    }

    // region loading & saving

    @Override
    public final JSONObject toJson() {

        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", this.getActionId());
        json.put("kIEn", isEnabled());
        json.put("KEY_LIGHT_NAME_VALUE", this.lightName);
        // The scene is stored as a nested JSON string, not an object, so loadFromJson reads it
        // back with getString and HueScene.load; a new action has no scene yet.
        if (this.scene != null) {
            json.put("kS", this.scene.toJson().toString());
        }
        json.put("KEY_LIGHT_ID_VALUE", this.lightId);
        json.put("KEY_LIGHT_SOURCE_TYPE_VALUE", this.sourceType);
        json.put("kB", this.bridgeIp);
        return json;
    }

    @Override
    public final String toJsonString() {
        return toJson().toString();
    }

    @Override
    public final void loadFromJson(String jsonValue) {

        // Each key is optional, so older or partial saves keep the field defaults for whatever is
        // missing. A scene is created only when "kS" is present, so scene stays null otherwise and
        // execute reports that no scene was chosen.
        JSONObject json = new JSONObject(jsonValue);

        if(json.has("KEY_LIGHT_NAME_VALUE")) {
            this.lightName = json.getString("KEY_LIGHT_NAME_VALUE");
        }

        if(json.has("kS")) {
            this.scene = new HueScene();
            this.scene.load(json.getString("kS"));
        }

        if(json.has("KEY_LIGHT_ID_VALUE")) {
            this.lightId = json.getString("KEY_LIGHT_ID_VALUE");
        }

        if(json.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
            this.sourceType = json.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
        }

        if(json.has("kB")) {
            this.bridgeIp = json.getString("kB");
        }

        if(json.has("kIEn")) {
            // The enabled flag defaults to true if the stored value is not a boolean.
            setEnabled(json.optBoolean("kIEn", true));
        }
    }
    // endregion

    // region ui building

    @Override
    final public String getDisplayName() {
        return "[" + this.getSourceTypeLabel() + "] " + this.getLightName();
    }

    public final void setBridgeIp(String bridgeIp) {
        this.bridgeIp = bridgeIp;
    }

    public final void setScene(HueScene scene){
        this.scene = scene;
    }

    @Override
    final public String getSourceTypeLabel() {
        // Code 1 is labelled as a light, but only 2 (room) and 3 (zone) can be chosen in the type
        // combo. Any other code falls back to the fixed text.
        if(this.sourceType == 1) {
            return Messages.getString("Action.Hue_onoff_prefix_turn") + " " + Messages.getString("Option.Hue_type_light");
        } else if (this.sourceType == 2) {
            return Messages.getString("Action.Hue_onoff_prefix_turn_room_zone") + " " + Messages.getString("Option.Hue_type_room");
        } else if (this.sourceType == 3) {
            return Messages.getString("Action.Hue_onoff_prefix_turn_room_zone") + " " + Messages.getString("Option.Hue_type_zone");
        } else {
            return "Turn Scene";
        }
    }

    @Override
    public final String getLightName() {
        return this.lightName;
    }

    String lightName = "";
    private String lightId = "";
    private HueScene scene = null;
    private String bridgeIp = "";
    // 2 = room, 3 = zone
    int sourceType = 2;

    @Override
    final public Color getPrimaryColor() {
            return HueColors.ThemeColors.primary(12);
    }

    @Override
    final public Color getSecondaryColor() {
            return HueColors.ThemeColors.secondary(12);
    }

    @Override
    final public boolean isAsync() {
        return false;
    }

    // UI Elements
    ComboBox<String> bridgeCombo; // Select bridge
    ComboBox<String> typeCombo; // Select room/zone
    ComboBox<String> sourceCombo; // Select available light source of type
    ComboBox<HueScene> sceneCombo; // Scene to activate on source

    /**
     * Fills the combo from the known bridges. If nothing is selected yet, the first bridge is
     * chosen and also written to bridgeIp, so populateSourceCombo, which runs next, has an address
     * to work with.
     */
    private void populateBridgeCombo(){
        // Remove all of its items
        bridgeCombo.getItems().clear();
        // Add items to the ComboBox
        for (HueBridge bridge : HueManager.bridges) {
            bridgeCombo.getItems().add(bridge.getAddress());
        }
        // Set the first bridge as the selected value if the value is currently empty
        if((bridgeCombo.getValue() == null || bridgeCombo.getValue().isEmpty()) && bridgeCombo.getItems().size() > 0) {
            bridgeCombo.setValue(bridgeCombo.getItems().get(0));
            this.bridgeIp = bridgeCombo.getItems().get(0);
        }
    }

    /**
     * Lists room or zone names for the current sourceType. With an empty bridgeIp, or no bridge at
     * all, the list is left cleared. Any type code other than 2 or 3 also leaves the list empty.
     */
    final void populateSourceCombo(){
        // Remove all of its items
        sourceCombo.getItems().clear();

        HueBridge lightBridge = null;

        if(this.bridgeIp.isEmpty()) {
            return;
        }

        lightBridge = HueManager.findBridge(bridgeIp);

        if(lightBridge == null) {
            lightBridge = HueManager.firstBridge();
            if(lightBridge == null) {
                return;
            }
        }

        switch(this.sourceType) {
            // room
            case 2:
                for(HueLight stream: lightBridge.getGroupedLights()) {
                    sourceCombo.getItems().add(stream.name);
                }
                break;
            // zone
            case 3:
                for(HueLight stream: lightBridge.getZones()) {
                    sourceCombo.getItems().add(stream.name);
                }
                break;
        }

    }

    private void selectSourceByName(String value){

        // Matching is by display name, ignoring case, against the localized type labels. When no
        // name matches, for example with the empty string passed after a bridge change, lightId,
        // lightName and sourceType are kept. The scene list is then rebuilt from the old lightId.
        if(((String)typeCombo.getValue()).equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
            // This is a room, find it by name
            HueBridge lightBridge = HueManager.findBridge(this.bridgeIp);
            if(lightBridge == null) lightBridge = HueManager.firstBridge();
            for(HueLight stream : lightBridge.getGroupedLights()) {
                if(stream.name.equalsIgnoreCase(value)) {
                    this.lightId = stream.id;
                    this.lightName = stream.name;
                    this.sourceType = 2;
                    break;
                }
            }

        } else if(((String)typeCombo.getValue()).equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
            // This is a zone, find it by name
            HueBridge lightBridge = HueManager.findBridge(this.bridgeIp);
            if(lightBridge == null) lightBridge = HueManager.firstBridge();
            for(HueLight stream : lightBridge.getZones()) {
                if(stream.name.equalsIgnoreCase(value)) {
                    this.lightId = stream.id;
                    this.lightName = stream.name;
                    this.sourceType = 3;
                    break;
                }
            }
        }
        populateSceneItems(this.lightId);
    }

    /**
     * Always clears the scene list first. When no bridge or no scenes are found, a single empty
     * scene is added so that the combo shows a placeholder. When the source itself cannot be
     * found, the list is left empty.
     */
    private void populateSceneItems(String fromLightId){
        // Remove all of its items
        sceneCombo.getItems().clear();
        HueBridge lightBridge = HueManager.findBridge(this.bridgeIp);
        if(lightBridge == null) {
            lightBridge = HueManager.firstBridge();
            if(lightBridge == null) {
                Logger.getInstance().error("Philips Hue","Set Scene action failed because no valid bridge could be found to use for the action.");
                HueScene emptySc = HueScene.empty();
                sceneCombo.getItems().add(emptySc);
                return;
            }
        }

        HueLight v2_source_object = HueManager.findResourceOfType(fromLightId, this.sourceType);
        if(v2_source_object != null){
            HueLight v2_source = v2_source_object;
            ArrayList<HueScene> scenes = lightBridge.findScenesByName(v2_source.deviceType);
            if(scenes.size() > 0){
                sceneCombo.getItems().addAll(scenes);
            }else{
                HueScene emptySc = HueScene.empty();
                sceneCombo.getItems().add(emptySc);
            }
            return;
        }else {
            Logger.getInstance().error("Philips Hue","Can't find the source to check scenes of. Please try again after a Deck Studio application restart later or recreate the action to fix it.");
        }
    }

    @Override
    public final Pane buildPane(int offset, int marginTop, int marginBottom, int bgRadiusTopLeft, int bgRadiusBottomLeft) {

        String primaryHex = ColorUtils.toHex(this.getPrimaryColor());
        String secondaryHex = ColorUtils.toHex(this.getSecondaryColor());

        HBox container = new HBox();
        container.setSpacing(0);

        Label titleLabel = new Label(Messages.getString("HueSetSceneAction.prefix"));
        titleLabel.setStyle("-fx-background-color: " + primaryHex + ";" +
                "-fx-background-radius: " + bgRadiusTopLeft + " 0 0 " + bgRadiusBottomLeft + "; " +
                "-fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        container.getChildren().add(titleLabel);

        StackPane bridgeContainer = new StackPane();
        bridgeContainer.setStyle("-fx-background-color: " + primaryHex + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        bridgeCombo = new ComboBox<>();
        bridgeCombo.setStyle("-fx-background-color: " + secondaryHex + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-padding: 0 0 0 10;" +
                "-fx-font-size: 13px;");
        bridgeCombo.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setGraphic(new ImageView(HueManager.icon));
                    setStyle("-fx-background-color: " + secondaryHex + ";");
                }
            }
        });
        bridgeCombo.setButtonCell(new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setGraphic(new ImageView(HueManager.icon));
                }
            }
        });
        bridgeCombo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                setBridgeIp(bridgeCombo.getValue());
                // Passing an empty name re-resolves against the new bridge without selecting any
                // source.
                selectSourceByName(""); // will reset the selected name because the bridge was changed
            }
        });
        bridgeCombo.setValue(this.bridgeIp);
        bridgeContainer.getChildren().add(bridgeCombo);
        container.getChildren().add(bridgeContainer);

        StackPane lightTypeContainer = new StackPane();
        lightTypeContainer.setStyle("-fx-background-color: " + primaryHex + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        typeCombo = new ComboBox<>();
        typeCombo.setStyle("-fx-background-color: " + secondaryHex + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        typeCombo.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle("-fx-background-color: " + secondaryHex + ";");

                    setOnMouseEntered(event -> {
                        setStyle("-fx-background-color: " + secondaryHex + ";");
                    });

                    setOnMouseExited(event -> {
                        setStyle("-fx-background-color: " + secondaryHex + ";");
                    });
                }
            }
        });
        typeCombo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Changing the type only reloads the source names. lightId and sourceType are
                // rewritten once a source is picked in selectSourceByName.
                sourceType = HueLight.typeCode(typeCombo.getValue());
                populateSourceCombo();
            }
        });
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
        // Because the selectable labels cover only rooms and zones, a sourceType without a label
        // falls back to the room label below.
        typeCombo.setValue(HueLight.typeLabel(this.sourceType));
        // Set the default value if the value is currently empty
        if(typeCombo.getValue() == null || typeCombo.getValue().isEmpty()) {
            typeCombo.setValue(Messages.getString("Option.Hue_type_room"));
        }
        lightTypeContainer.getChildren().add(typeCombo);
        container.getChildren().add(lightTypeContainer);

        StackPane sourceContainer = new StackPane();
        sourceContainer.setStyle("-fx-background-color: " + primaryHex + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        sourceCombo = new ComboBox<>();
        sourceCombo.setStyle("-fx-background-color: " + secondaryHex + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        sourceCombo.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle("-fx-background-color: " + secondaryHex + ";");

                    setOnMouseEntered(event -> {
                        setStyle("-fx-background-color: " + secondaryHex + ";");
                    });

                    setOnMouseExited(event -> {
                        setStyle("-fx-background-color: " + secondaryHex + ";");
                    });
                }
            }
        });
        sourceCombo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                selectSourceByName(sourceCombo.getValue());
            }
        });
        sourceCombo.setValue(this.lightName); // Previously selected light/group/... name
        sourceContainer.getChildren().add(sourceCombo);
        container.getChildren().add(sourceContainer);

        StackPane scenesContainer = new StackPane();
        scenesContainer.setStyle("-fx-background-color: " + primaryHex + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");
        sceneCombo = new ComboBox<>();
        sceneCombo.setStyle("-fx-background-color: " + secondaryHex + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        sceneCombo.setCellFactory(listView -> new ListCell<HueScene>() {
            @Override
            protected void updateItem(HueScene item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item.toString());
                    setStyle("-fx-background-color: " + secondaryHex + ";");
                }
            }
        });
        sceneCombo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                setScene(sceneCombo.getValue());
            }
        });
        // Scenes are loaded only when a source id is already saved, and the saved scene is
        // reselected after that. A new action starts with an empty scene list until a source is
        // chosen.
        sceneCombo.getItems().clear();
        if(!StringUtils.isNullOrEmpty(this.lightId)) {
            populateSceneItems(this.lightId);
        }
        // Reselect scene
        if(this.scene != null){
            // Reselection relies on HueScene equality with the freshly loaded list entries. If it
            // does not match, the combo shows the value even though it is not in the list.
            sceneCombo.setValue(this.scene);
        }
        scenesContainer.getChildren().add(sceneCombo);
        container.getChildren().add(scenesContainer);

        HBox.setMargin(titleLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(bridgeContainer, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(lightTypeContainer, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(sourceContainer, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(scenesContainer, new Insets(marginTop, 0, marginBottom, 0));

        // Do other initialization things
        populateBridgeCombo();
        populateSourceCombo();

        return container;
    }
    // endregion

}
