package app.hue.action;

import app.core.actions.base.ActionBase;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;
import app.core.editor.NumberListener;
import app.core.editor.TagEditor;
import app.core.logging.Logger;
import app.core.launcher.ActionContext2;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.main.MainWindow;
import app.core.theme.HueColors;
import app.core.style.StyleProvider;
import app.desktop.ColorUtils;
import app.desktop.UiStyle;
import app.desktop.VariableResolver;

import java.awt.Color;
import java.awt.MouseInfo;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Action that sets a Hue light, room or zone to one stored colour. sourceType picks the target: 1
 * is a light, 2 a room, 3 a zone.
 */
public class HueColorAction extends ActionBase {

    String lightName = "";
    private String lightId = "";
    /**
     * Colour is stored as a packed ARGB int, the form java.awt.Color.getRGB() returns. The default
     * is opaque white.
     */
    int color = Color.WHITE.getRGB();
    int sourceType = 1;
    String bridgeIp = "";
    /**
     * Transition time is kept as the raw editor text and saved as a string. execute resolves it
     * and sends a whole number as the fade in milliseconds.
     */
    private String transitionTime = "400";

    public HueColorAction() {

        HueLight light = new HueLight();

        setProperty("link_ref", "hue-set-color");

    }

    /**
     * The bridge is looked up by the stored IP, falling back to the first known bridge. With no
     * bridge at all it logs an error and sends nothing.
     */
    @Override
    public final void execute(ActionContext2 context2) {

        HueBridge bridge = HueManager.findBridge(bridgeIp);
        if(bridge == null) {
            bridge = HueManager.firstBridge();
        }
        if(bridge == null) {
            Logger.getInstance().error("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }


        java.awt.Color awtColor = new java.awt.Color(color);
        javafx.scene.paint.Color fxColor = ColorUtils.toFx(awtColor);

        // This undoes the sRGB gamma on each channel to get linear light. Values at or below
        // 0.04045 use the linear segment. For example, channel 1.0 gives 1.0 and channel 0.5 gives
        // about 0.214.
        double rLin = (fxColor.getRed() > 0.04045) ? Math.pow((fxColor.getRed() + 0.055) / 1.055, 2.4) : (fxColor.getRed() / 12.92);
        double gLin = (fxColor.getGreen() > 0.04045) ? Math.pow((fxColor.getGreen() + 0.055) / 1.055, 2.4) : (fxColor.getGreen() / 12.92);
        double bLin = (fxColor.getBlue() > 0.04045) ? Math.pow((fxColor.getBlue() + 0.055) / 1.055, 2.4) : (fxColor.getBlue() / 12.92);


        // Linear RGB goes through a fixed 3x3 matrix to X, Y and Z. Each row's weights add up to
        // about 0.98, 1.0 and 1.06.
        double X = rLin * 0.664511 + gLin * 0.154324 + bLin * 0.162028;
        double Y = rLin * 0.283881 + gLin * 0.668433 + bLin * 0.047685;
        double Z = rLin * 0.000088 + gLin * 0.072310 + bLin * 0.986039;
        // Chromaticity is X and Y divided by X+Y+Z. Pure black gives a zero sum, so it is sent as
        // (0, 0) to avoid NaN.
        double x = (X + Y + Z == 0) ? 0 : X / (X + Y + Z);
        double y = (X + Y + Z == 0) ? 0 : Y / (X + Y + Z);
        // Brightness is the largest linear channel scaled to 0-100. Mid grey (0.5 sRGB) gives
        // about 21.4, not 50.
        double brightness = Math.max(rLin, Math.max(gLin, bLin)) * 100; // 0-100



        // json for on&color change
        JSONObject dataJson = new JSONObject();

        // The body turns the target on and sets dimming and the xy colour in a single request. It
        // follows the CLIP v2 layout of on, dimming and color.xy.
        dataJson.put("on",
                new JSONObject().put("on", true)
        );

        dataJson.put("dimming",
                new JSONObject().put("brightness", brightness)
        );

        dataJson.put("color",
                new JSONObject().put("xy",
                        new JSONObject()
                                .put("x", x)
                                .put("y", y)
                )
        );

        String transition = VariableResolver.resolve(transitionTime, context2).trim();
        if (transition.matches("\\d+")) {
            dataJson.put("dynamics", new JSONObject().put("duration", Integer.parseInt(transition)));
        }


        String url;

        // Each source type returns after its request, so only one PUT is ever sent. Any other
        // sourceType sends nothing.
        if(sourceType == 1) {

            // Single lights are looked up by name with lightId, and the URL uses the result's
            // deviceType. The result is used without a null check.
            HueLight light = HueManager.findResourceByName(lightId);

            url = "/clip/v2/resource/light/" + light.deviceType;

            HueManager2.sendRequest("PUT", bridge, url, dataJson.toString());
            return;
        }

        // Rooms and zones both go to the grouped_light resource. Its id is taken from the found
        // resource's parentId.
        if(sourceType == 2) {

            //  Start: Constructing the correct url
            HueLight light = HueManager.findResourceOfType(lightId, sourceType);
            url = "/clip/v2/resource/grouped_light/" + light.parentId;

            HueManager2.sendRequest("PUT", bridge, url, dataJson.toString());
            return;
        }

        if(sourceType == 3) {

            HueLight light = HueManager.findResourceOfType(lightId, sourceType);
            url = "/clip/v2/resource/grouped_light/" + light.parentId;

            HueManager2.sendRequest("PUT", bridge, url, dataJson.toString());
        }

    }

    @Override
    public final String toJsonString() {
        return toJson().toString();
    }

    /**
     * Persisted keys must stay stable, because loadFromJson reads the same names back.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject jo = new JSONObject();
        jo.put("KEY_TYPE", "HUE_LIGHT_COLOR_ACTION");
        jo.put("kIEn", isEnabled());
        jo.put("KEY_LIGHT_NAME_VALUE", lightName);
        jo.put("KEY_LIGHT_COLOR_VALUE", color);
        jo.put("KEY_LIGHT_ID_VALUE", lightId);
        jo.put("KEY_LIGHT_SOURCE_TYPE_VALUE", sourceType);
        jo.put("kB", bridgeIp);
        jo.put("kTT", transitionTime);
        return jo;
    }

    /**
     * Each key is applied only if present, so older saves keep the field defaults. A key of the
     * wrong type makes the getters throw.
     */
    @Override
    public final void loadFromJson(String json) {
        JSONObject jo = new JSONObject(json);
        if(jo.has("KEY_LIGHT_NAME_VALUE")) {
            lightName = jo.getString("KEY_LIGHT_NAME_VALUE");
        }
        if(jo.has("KEY_LIGHT_COLOR_VALUE")) {
            color = jo.getInt("KEY_LIGHT_COLOR_VALUE");
        }
        if(jo.has("KEY_LIGHT_ID_VALUE")) {
            lightId = jo.getString("KEY_LIGHT_ID_VALUE");
        }
        if(jo.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
            sourceType = jo.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
        }
        if(jo.has("kB")) {
            bridgeIp = jo.getString("kB");
        }
        if(jo.has("kTT")) {
            transitionTime = jo.getString("kTT");
        }
        if(jo.has("kIEn")) {
            setEnabled(jo.optBoolean("kIEn", true));
        }
        HueLight l = new HueLight(bridgeIp, lightId, lightName, "", sourceType);
    }

    @Override
    public final String getDescription() {
        return "[" + getActionName() + "]" + " " + getDetails() ;
    }

    /**
     * Contexts this action may be placed in. The codes are opaque here and order does not matter.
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

    public final void setTransitionTime(String transitionTime) {
        this.transitionTime = transitionTime;
    }

    @Override
    public final String getActionName() {
        return "Set Source Color";
    }

    @Override
    public final String getDetails() {
        // Colour appears as its raw signed ARGB int. Opaque white shows as -1.
        return lightName + " to " + color;
    }

    @Override
    public final java.awt.Color getBackgroundColor() {
        return HueColors.ThemeColors.backgroundColor(12);
    }

    @Override
    public final java.awt.Color getTextColor() {
        return HueColors.ThemeColors.textColor(12);
    }

    @Override
    public final boolean isCustomizable() {
        return false;
    }








    //region Panel UI logic

    ComboBox<String> bridgeBox;
    ComboBox<String> typeBox;
    ComboBox<String> targetBox;

    /**
     * Builds a single row: name label, bridge, type, target, colour, transition label and
     * transition editor. The row ends by filling the bridge and target lists from the current
     * state.
     */
    @Override
    public final Pane buildPanel(int paddingLeftRight, int paddingTopBottom, int paddingLeftRightChild, int paddingLeftTopRadius, int paddingRightBottomRadius) {

        String bgColor = ColorUtils.toHex(getBackgroundColor());
        String fgColor = ColorUtils.toHex(getTextColor());

        HBox pane = new HBox(0D);               //  Container pane

        //  START ACTION NAME PANE
        Label nameLabel = new Label(getActionName());
        nameLabel.setStyle(
                  "-fx-background-color: " + bgColor + ";"
                + "-fx-background-radius: " + paddingLeftTopRadius + " 0 0 " + paddingRightBottomRadius
                + "; -fx-pref-height: " + 36 + "px;"
                + "-fx-padding: 0 0 0 " + 20 + ";"
                + "-fx-text-fill: #ffffff;");
        pane.getChildren().add(nameLabel);

       //region Bridge combo box
        //  START: Bridge Selection Box

        StackPane bridgePane = new StackPane();
        bridgePane.setStyle("-fx-background-color: " + bgColor + ";"
                + "\t-fx-pref-height: " + 36 + "px;"
                + "-fx-padding: 0 " + 10 + " 0 " + 10 + ";-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;"
        );

        //  Bridge Combo Box
        bridgeBox = new ComboBox<>();
        bridgeBox.setStyle("-fx-background-color: " + fgColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-padding: 0 0 0 10;"
                + "-fx-font-size: 13px;"
        );




        bridgeBox.setCellFactory(lv -> createBridgeCell(fgColor, lv));

        bridgeBox.setButtonCell(new ButtonCell(this));

        // Changing the bridge rebuilds the target list, because targets are per bridge.
        bridgeBox.setOnAction(new EventHandler<>() {

            @Override
            public void handle(ActionEvent event) {
                bridgeIp = bridgeBox.getValue();
                populateLights();
            }
        });

        // The value is set before populateBridges runs. A saved IP is therefore kept even if that
        // bridge is not currently listed.
        bridgeBox.setValue(bridgeIp);





        bridgePane.getChildren().add(bridgeBox);
        pane.getChildren().add(bridgePane);
        //endregion



        //region Type (light/room/zone)
        StackPane typePane = new StackPane();
        typePane.setStyle("-fx-background-color: " + bgColor + ";"
                + "\t-fx-pref-height: " + 36 + "px;"
                + "-fx-padding: 0 " + 10 + " 0 " + 10 + ";-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");


        typeBox = new ComboBox<>();
        typeBox.setStyle("-fx-background-color: " + fgColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;"
        );

        typeBox.setCellFactory(lv -> createTypeCell(fgColor, lv));

        typeBox.setOnAction(new SourceTypeHandler(this));



        typeBox.getItems().add(Messages.getString("Option.Hue_type_light"));
        typeBox.getItems().add(Messages.getString("Option.Hue_type_room"));
        typeBox.getItems().add(Messages.getString("Option.Hue_type_zone"));


        // Set default
        typeBox.setValue(HueLight.typeLabel(sourceType));

        if (typeBox.getValue() == null || typeBox.getValue().isEmpty()) {
            typeBox.setValue(Messages.getString("Option.Hue_type_light"));
        }


        typePane.getChildren().add(typeBox);
        pane.getChildren().add(typePane);
        //endregion



        //region Source/Light combo box selection
        StackPane targetPane = new StackPane();
        targetPane.setStyle("-fx-background-color: " + bgColor + ";"
                + "\t-fx-pref-height: " + 36 + "px;"
                + "-fx-padding: 0 " + 10 + " 0 " + 10 + ";-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");


        targetBox = new ComboBox<>();
        targetBox.setStyle("-fx-background-color: " + fgColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;"
        );


        targetBox.setCellFactory(lv -> createTargetCell(fgColor, lv));

        // Only the name is shown. lightId and sourceType are resolved from that name on the
        // selected bridge.
        targetBox.setOnAction(new EventHandler<>() {

            @Override
            public void handle(ActionEvent event) {
                String name = targetBox.getValue();
                lightName = name;
                selectLightByName(name);
            }
        });

        targetBox.setValue(lightName);




        targetPane.getChildren().add(targetBox);
        pane.getChildren().add(targetPane);
        //endregion



        //region Color pick
        StackPane colorPane = new StackPane();
        colorPane.setStyle("-fx-background-color: " + bgColor + ";"
                + "\t-fx-pref-height: " + 36 + "px;"
                + "-fx-background-radius: 0 10 10 0;-fx-padding: 0 " + 10 + " 0 " + 10 + ";"
                + "-fx-text-fill: #ffffff;");


        ColorPicker colorPickField = new ColorPicker();
        java.awt.Color awtColor = new java.awt.Color(color);
        colorPickField.setValue(ColorUtils.toFx(awtColor));

        colorPickField.setOnAction(new ColorPickerHandler(this, colorPickField));

        colorPickField.setStyle("-fx-background-color: " + fgColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0;"
                + "-fx-pref-height: 26px;"
                + "-fx-font-size: 13px;"
        );

        // Consume mouse press and release events on the color picker
        colorPickField.setOnMousePressed(MouseEvent::consume);
        colorPickField.setOnMouseReleased(MouseEvent::consume);

        colorPickField.setOnMouseClicked(e1 -> showColorMenu(colorPickField, e1));

        colorPane.getChildren().add(colorPickField);
        pane.getChildren().add(colorPane);
        //endregion




        //region Transition, label & number-insertion


        Label transitionLabel = new Label(Messages.getString("Hue.action_label.transition_time"));
        transitionLabel.setStyle("-fx-background-color: " + bgColor + ";"
                + "-fx-background-radius: " + paddingLeftTopRadius + " 0 0 " + paddingRightBottomRadius
                + "; -fx-pref-height: " + 36 + "px;"
                + "-fx-padding: 0 0 0 " + 20 + ";"
                + "-fx-text-fill: #ffffff;");

        pane.getChildren().add(transitionLabel);


        StackPane fadePane = new StackPane();
        fadePane.setStyle("-fx-background-color: " + bgColor + ";"
                + "\t-fx-pref-height: " + 36 + "px;"
                + "-fx-padding: 0 " + 10 + " 0 " + 10 + ";-fx-background-radius: 0 10 10 0;"
                + "-fx-text-fill: #ffffff;");



        // Both editors write back through setTransitionTime. Only the NumberListener path also
        // refreshes itself on each change.
        if(Pref.getInstance().useTagEditor()) {
            TagEditor tagEditor = new TagEditor(new ValueChangeHandler(this));
            tagEditor.setColors(fgColor, bgColor);
            tagEditor.setText(transitionTime);
            fadePane.getChildren().add(tagEditor);
        }else{
            NumberListener numberListener = new NumberListener();
            numberListener.setColors(fgColor, bgColor);
            numberListener.setText(transitionTime);

            numberListener.getTextField().textProperty().addListener(
                    (observable, oldValue, newValue) -> onTransitionChanged(numberListener, observable, oldValue, newValue)
            );

            // The refresh is deferred until after the node has been laid out.
            Platform.runLater(() -> {
                numberListener.refresh();
            });

            fadePane.getChildren().add(numberListener);
        }


        pane.getChildren().add(fadePane);



        //------------------------------------------------------------------------------------------
        //region Margins
        // Insets are top, right, bottom, left

        HBox.setMargin(nameLabel, new Insets(paddingTopBottom, 0, paddingLeftRightChild, 0));
        HBox.setMargin(transitionLabel, new Insets(paddingTopBottom, 0, paddingLeftRightChild, 0));
        HBox.setMargin(bridgePane, new Insets(paddingTopBottom, 0, paddingLeftRightChild, 0));
        HBox.setMargin(typePane, new Insets(paddingTopBottom, 0, paddingLeftRightChild, 0));
        HBox.setMargin(targetPane, new Insets(paddingTopBottom, 0, paddingLeftRightChild, 0));
        HBox.setMargin(colorPane, new Insets(paddingTopBottom, 0, paddingLeftRightChild, 0));

        // endregion

        populateBridges();
        populateLights();

        return pane;
    }

    private ListCell createBridgeCell(String fgColor, ListView lv) {
        return new ColorCell(this, fgColor);
    }

    private ListCell createTypeCell(String fgColor, ListView lv) {
        return new ListCell<String>() {
            @Override
            protected void updateItem(String type, boolean empty) {

                super.updateItem(type, empty);

                if (empty || type == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(type);
                    setGraphic(new ImageView(HueManager.icon));
                    setStyle("-fx-background-color: " + fgColor + ";");
                }

            }
        };
    }

    private ListCell createTargetCell(String fgColor, ListView lv) {
        return new ListCell<String>() {
            @Override
            protected void updateItem(String name, boolean empty) {

                super.updateItem(name, empty);

                if (empty || name == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(name);
                    setGraphic(new ImageView(HueManager.icon));
                    setStyle("-fx-background-color: " + fgColor + ";");
                }

            }
        };
    }

    /**
     * Lists every known bridge by IP. When nothing is selected, the first one is picked and stored
     * into bridgeIp.
     */
    private void populateBridges() {

        bridgeBox.getItems().clear();
        for (HueBridge bridge : HueManager.bridges) {
            bridgeBox.getItems().add(bridge.getIp());
        }

        if (bridgeBox.getValue() == null || bridgeBox.getValue().isEmpty()) {
            if(bridgeBox.getItems().size() > 0) {
                bridgeBox.setValue(bridgeBox.getItems().get(0));
                bridgeIp = bridgeBox.getItems().get(0);
            }
        }

    }

    /***
      *     Populate the combobox with the names of all lights/rooms/zones for the bridge
     */
    final void populateLights() {
        targetBox.getItems().clear();

        HueBridge bridge = HueManager.findBridge(bridgeIp);

        if(bridge == null) {
           bridge = HueManager.firstBridge();
        }

        if(bridge == null) {
            return;
        }


        switch (sourceType) {
            case 1:

                for(HueLight light : bridge.getLights()) {
                    targetBox.getItems().add(light.name);
                }

                break;
            case 2:
                for(HueLight light : bridge.getGroupedLights()) {
                    targetBox.getItems().add(light.name);
                }
                break;
            case 3:
                for(HueLight light : bridge.getZones()) {
                    targetBox.getItems().add(light.name);
                }
                break;
            default:
                break;
        }



    }

    /***
     *      Use the name to get the id, depends on type as well though.
     * @param name
     */
    private void selectLightByName(String name) {

        if(typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
            HueBridge bridge = HueManager.findBridge(bridgeIp);
            if(bridge == null) bridge = HueManager.firstBridge();
            for(HueLight light : bridge.getLights()) {
                if(light.name.equalsIgnoreCase(name)) {
                    lightId = light.id;
                    sourceType = 1;
                    break;
                }
            }
            return;
        }

        if(typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
            HueBridge bridge = HueManager.findBridge(bridgeIp);
            if(bridge == null) bridge = HueManager.firstBridge();
            for(HueLight light : bridge.getGroupedLights()) {
                if(light.name.equalsIgnoreCase(name)) {
                    lightId = light.id;
                    sourceType = 2;
                    break;
                }
            }
            return;
        }

        if(typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
            HueBridge bridge = HueManager.findBridge(bridgeIp);
            if(bridge == null) bridge = HueManager.firstBridge();
            for(HueLight light : bridge.getZones()) {
                if(light.name.equalsIgnoreCase(name)) {
                    lightId = light.id;
                    sourceType = 3;
                    break;
                }
            }
        }

    }

    //endregion


    //region Right-click on the color editor

    private void onTransitionChanged(NumberListener numberListener, ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Listeners can fire with an unchanged value, and comparing first avoids a redundant store
        // and refresh.
        if (oldValue.equalsIgnoreCase(newValue) == false) {
            this.setTransitionTime(newValue);
            numberListener.refresh();
        }
    }


    private static void copyColor(ColorPicker colorPickField, ActionEvent event) {
        // Copy color to system clipboard
        ColorUtils.copyToClipboard(colorPickField.getValue());
    }

    private void pasteColor(ColorPicker colorPickField, javafx.scene.paint.Color color, ActionEvent event) {
        // Set the color
        colorPickField.setValue(color);
        // Store the pasted color
        java.awt.Color newColor = ColorUtils.toAwt(color);
        // A pasted colour does not fire the picker's action handler, so it is stored here
        // directly.
        this.color = newColor.getRGB();
    }



    private void showColorMenu(ColorPicker colorPickField, MouseEvent e1) {
        // Right-click menu for copying the color and pasting palette colors
        if (e1.getButton() == MouseButton.SECONDARY) {
            ContextMenu colorContextMenu = new ContextMenu();
            colorContextMenu.getStyleClass().add("GenericContextMenu");
            colorContextMenu.setStyle(StyleProvider.getInstance().getContextMenuStyle());
            MenuItem copyItem = new MenuItem();
            copyItem.setText("Copy");
            copyItem.setOnAction(event -> HueColorAction.copyColor(colorPickField, event));
            colorContextMenu.getItems().add(copyItem);
            int colorsSize = ColorUtils.getPalette().size();
            if (colorsSize > 0) {
                // Separator
                colorContextMenu.getItems().add(new SeparatorMenuItem());
                // Paste options, each inserted directly below the copy item
                for (javafx.scene.paint.Color color : ColorUtils.getPalette()) {
                    String colorString = ColorUtils.toWebString(color);
                    MenuItem pasteItem = new MenuItem();
                    pasteItem.setText(Messages.getString("General.paste") + " " + colorString);
                    HBox rectangle = new HBox();
                    UiStyle.setPaneSize(rectangle, 16.0, 16.0);
                    rectangle.setStyle("-fx-background-color: " + colorString);
                    pasteItem.setGraphic(rectangle);
                    pasteItem.setOnAction(event -> pasteColor(colorPickField, color, event));
                    // Each item goes in at index 1, directly below Copy. As a result the palette
                    // appears in reverse order.
                    colorContextMenu.getItems().add(1, pasteItem);
                }
            }
            // The menu opens at the screen pointer position, using the main window as its owner.
            colorContextMenu.show(MainWindow.stage, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
            e1.consume();   // Consume all the mouse clicks
        }
    }



    //endregion
}
