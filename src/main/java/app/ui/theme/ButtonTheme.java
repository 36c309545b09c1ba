package app.ui.theme;

import app.core.editor.BrightnessSlider;
import app.core.editor.TileView;
import app.core.editor.ToggleSwitch;
import app.core.fonts.FontRegistry;
import app.core.launcher.ChoiceOption;
import app.desktop.ColorUtils;
import app.desktop.EventBusHolder;
import app.desktop.Helper;
import app.desktop.StringUtils;
import app.desktop.UiStyle;
import app.frames.Messages;
import app.ui.theme.events.ThemeChangedEvent;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * Visual settings for a button, serialised through fromJson and toJson, plus builders for the
 * editor rows that change them and redraw a preview tile.
 */
public final class ButtonTheme {

    private int width = 380;
    private int height = 150;
    /**
     * Preview tile edge is three quarters of the row height: 150 * 0.75 = 112.
     */
    private int previewSize = (int) (height * 0.75);

    /**
     * -1 is the initial value of the colours and of textSize; for textSize it means "Auto" in the
     * size selector.
     */
    private int backgroundColor1 = -1;
    private int backgroundColor2 = -1;
    private boolean backgroundRoundedCorners = false;
    private boolean backgroundVisible = true;

    /**
     * Alignment codes used by the combo: 4 left, 5 center, 6 right; position codes: 1 top, 2
     * middle, 3 bottom.
     */
    private int textAlignment = 5;
    private int textPosition = 2;

    private int textColor = -1;

    private double textVerticalOffset = 1;
    private double textHorizontalOffset = 1;

    private String textFontFamily = "Default";

    private int textSize = -1;

    private TileView preview;

    private boolean shouldApply = false;

    public ButtonTheme() {
    }

    public static ButtonTheme fromJson(JSONObject object) {

        ButtonTheme retVal = new ButtonTheme();

        if (object != null) {

            // Absent keys keep the field defaults, except shouldApply, which falls back to true.
            retVal.backgroundColor1 = object.optInt("backgroundColor1", retVal.backgroundColor1);
            retVal.backgroundColor2 = object.optInt("backgroundColor2", retVal.backgroundColor2);
            retVal.backgroundRoundedCorners = object.optBoolean("backgroundRoundedCorners", retVal.backgroundRoundedCorners);
            retVal.backgroundVisible = object.optBoolean("backgroundVisible", retVal.backgroundVisible);
            retVal.textAlignment = object.optInt("textAlignment", retVal.textAlignment);
            retVal.textPosition = object.optInt("textPosition", retVal.textPosition);
            retVal.textColor = object.optInt("textColor", retVal.textColor);
            retVal.textVerticalOffset = object.optDouble("textVerticalOffset", retVal.textVerticalOffset);
            retVal.textHorizontalOffset = object.optDouble("textHorizontalOffset", retVal.textHorizontalOffset);
            retVal.textFontFamily = object.optString("textFontFamily", retVal.textFontFamily);
            retVal.textSize = object.optInt("textSize", retVal.textSize);
            retVal.shouldApply = object.optBoolean("shouldApply", true);
        }

        return retVal;
    }

    public JSONObject toJson() {
        JSONObject retVal = new JSONObject();
        retVal.put("backgroundColor1", this.backgroundColor1);
        retVal.put("backgroundColor2", this.backgroundColor2);
        retVal.put("backgroundRoundedCorners", this.backgroundRoundedCorners);
        retVal.put("backgroundVisible", this.backgroundVisible);
        retVal.put("textAlignment", this.textAlignment);
        retVal.put("textPosition", this.textPosition);
        retVal.put("textColor", this.textColor);
        retVal.put("textVerticalOffset", this.textVerticalOffset);
        retVal.put("textHorizontalOffset", this.textHorizontalOffset);
        retVal.put("textFontFamily", this.textFontFamily);
        retVal.put("textSize", this.textSize);
        retVal.put("shouldApply", this.shouldApply);
        // Every serialisation writes the full JSON to standard error.
        System.err.println("Button Theme JSON: " + retVal.toString());
        return retVal;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextPosition(int textPosition) {
        this.textPosition = textPosition;
    }

    public int getTextPosition() {
        return textPosition;
    }

    public void setBackgroundColor1(int backgroundColor1) {
        this.backgroundColor1 = backgroundColor1;
    }

    public void setBackgroundColor2(int backgroundColor2) {
        this.backgroundColor2 = backgroundColor2;
    }

    public int getBackgroundColor1() {
        return backgroundColor1;
    }

    public int getBackgroundColor2() {
        return backgroundColor2;
    }

    public void setBackgroundRoundedCorners(boolean backgroundRoundedCorners) {
        this.backgroundRoundedCorners = backgroundRoundedCorners;
    }

    public boolean isBackgroundRoundedCorners() {
        return backgroundRoundedCorners;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public double getTextVerticalOffset() {
        return textVerticalOffset;
    }

    public void setTextVerticalOffset(double textVerticalOffset) {
        this.textVerticalOffset = textVerticalOffset;
    }

    public double getTextHorizontalOffset() {
        return textHorizontalOffset;
    }

    public void setTextHorizontalOffset(double textHorizontalOffset) {
        this.textHorizontalOffset = textHorizontalOffset;
    }

    public boolean isBackgroundVisible() {
        return backgroundVisible;
    }

    public String getTextFontFamily() {
        return textFontFamily;
    }

    public void setTextFontFamily(String textFontFamily) {
        this.textFontFamily = textFontFamily;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isShouldApply() {
        return shouldApply;
    }

    /**
     * Adds a labelled colour row; picking a colour stores it as an AWT RGB int, redraws the
     * preview and posts ThemeChangedEvent.
     */
    public ColorPicker addBackgroundColorPicker(VBox parent) {

        ColorPicker colorPicker = createColorRow(parent, Messages.getString("General.background"));

        colorPicker.setOnAction(event -> {
            // A null picker value is ignored, so the stored colour is kept.
            if (colorPicker.getValue() == null) {
                return;
            }
            this.backgroundColor1 = ColorUtils.toAwtColor((Color) colorPicker.getValue()).getRGB();
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });

        // The initial value is set after the handler is attached.
        colorPicker.setValue(ColorUtils.toFxColor(this.backgroundColor1));

        return colorPicker;
    }

    /**
     * Same as the background picker but writes backgroundColor2, under an empty label.
     */
    public ColorPicker addSecondaryColorPicker(VBox parent) {
        ColorPicker colorPicker = createColorRow(parent, "");

        colorPicker.setOnAction(event -> {
            if (colorPicker.getValue() == null) {
                return;
            }
            this.backgroundColor2 = ColorUtils.toAwtColor((Color) colorPicker.getValue()).getRGB();
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });

        colorPicker.setValue(ColorUtils.toFxColor(this.backgroundColor2));

        return colorPicker;
    }

    /**
     * Shared row layout: label left, control right, fixed row width, and a Helper.onRowAdded call
     * for each row.
     */
    private ColorPicker createColorRow(Pane parent, String description) {
        BorderPane pane = new BorderPane();
        UiStyle.setPaneWidth(pane, width);

        Label title = new Label(description);
        title.getStyleClass().add("StandardLabel");
        pane.setLeft(title);
        BorderPane.setMargin(title, new Insets(4, 10, 0, 0));

        ColorPicker cp = new ColorPicker();
        cp.setStyle(
                "-fx-background-color: #2a2a2a;-fx-background-radius: 10 10 10 10;-fx-border-width: 1px;-fx-border-color: #666666;-fx-border-radius: 10;-fx-pref-height: 26px;-fx-font-size: 13px;-fx-text-fill: #ffffff;");
        // The control width uses height (150), not width.
        UiStyle.setControlWidth(cp, height);
        HBox.setMargin(cp, new Insets(2, 0, 0, 0));
        pane.setRight(cp);

        parent.getChildren().add(pane);

        Helper.onRowAdded();

        VBox.setMargin(pane, new Insets(0, 20, 0, 30));

        return cp;

    }

    /**
     * Toggle rows set the field, redraw the preview and post ThemeChangedEvent on each change.
     */
    public ToggleSwitch addBackgroundVisibleToggle(VBox parent) {
        ToggleSwitch toggle = createToggleRow(parent, Messages.getString("Slider.label_background_visibility"));

        toggle.setListener(on -> {
            this.backgroundVisible = on;
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });

        toggle.setOn(this.backgroundVisible);

        return toggle;
    }

    public ToggleSwitch addRoundedCornersToggle(VBox parent) {
        ToggleSwitch toggle = createToggleRow(parent, Messages.getString("TouchObjectFrame.Checkbox_label_rounded_corner"));

        toggle.setListener(on -> {
            this.backgroundRoundedCorners = on;
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });

        toggle.setOn(this.backgroundRoundedCorners);

        return toggle;
    }

    private ToggleSwitch createToggleRow(Pane parent, String description) {
        BorderPane pane1 = new BorderPane();
        UiStyle.setPaneWidth(pane1, width);

        Label title = new Label(description);
        title.getStyleClass().add("StandardLabel");
        pane1.setLeft(title);
        BorderPane.setMargin(title, new Insets(4, 10, 0, 0));

        // The no-op listener is replaced by the caller through setListener.
        ToggleSwitch toggle = new ToggleSwitch(on -> {});
        HBox.setMargin(toggle, new Insets(2, 0, 0, 0));
        pane1.setRight(toggle);

        parent.getChildren().add(pane1);

        Helper.onRowAdded();

        VBox.setMargin(pane1, new Insets(0, 20, 0, 30));

        return toggle;

    }

    public ColorPicker addTextColorPicker(VBox parent) {

        ColorPicker colorPicker = createColorRow(parent, Messages.getString("PluginVisualsChangeAction.change_type_button_text_color"));

        colorPicker.setOnAction(event -> {
            if (colorPicker.getValue() == null) {
                return;
            }
            this.textColor = ColorUtils.toAwtColor((Color) colorPicker.getValue()).getRGB();
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });

        colorPicker.setValue(ColorUtils.toFxColor(this.textColor));

        return colorPicker;
    }

    /**
     * Left, center and right map to codes 4, 5 and 6, the values kept in textAlignment.
     */
    public void addTextAlignmentCombo(VBox parent) {

        ArrayList<ChoiceOption> options = new ArrayList<ChoiceOption>();

        options.add(new ChoiceOption(Integer.valueOf(4), Messages.getString("TextAlignment.left")));
        options.add(new ChoiceOption(Integer.valueOf(5), Messages.getString("TextAlignment.center")));
        options.add(new ChoiceOption(Integer.valueOf(6), Messages.getString("TextAlignment.right")));

        ComboBox<ChoiceOption> combo = createObjectComboRow(parent, Messages.getString("Slider.label_text_alignment"), options, (arg0, arg1, arg2) -> {
            this.textAlignment = arg2.getValue();
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });

        // Setting the value after the listener is attached fires it once, redrawing the preview
        // and posting an event.
        combo.setValue(StringUtils.findOption(this.textAlignment, options));

    }

    /**
     * Top, middle and bottom map to codes 1, 2 and 3.
     */
    public void addTextPositionCombo(VBox parent) {

        ArrayList<ChoiceOption> options = new ArrayList<ChoiceOption>();

        options.add(new ChoiceOption(Integer.valueOf(1), Messages.getString("TextAlignment.top")));
        options.add(new ChoiceOption(Integer.valueOf(2), Messages.getString("TextAlignment.middle")));
        options.add(new ChoiceOption(Integer.valueOf(3), Messages.getString("TextAlignment.bottom")));

        ComboBox<ChoiceOption> combo = createObjectComboRow(parent, Messages.getString("Text.vertical_alignment"), options, (arg0, arg1, arg2) -> {
            this.textPosition = arg2.getValue();
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });

        combo.setValue(StringUtils.findOption(this.textPosition, options));

    }

    /**
     * The listener is attached only when non-null and after the items are added.
     */
    private ComboBox<ChoiceOption> createObjectComboRow(Pane parent, String description, ArrayList<ChoiceOption> options,
                                                        ChangeListener<ChoiceOption> listener) {
        BorderPane pane1 = new BorderPane();
        UiStyle.setPaneWidth(pane1, width);

        Label title = new Label(description);
        title.getStyleClass().add("StandardLabel");
        pane1.setLeft(title);
        BorderPane.setMargin(title, new Insets(4, 10, 0, 0));

        ComboBox<ChoiceOption> choice = new ComboBox<ChoiceOption>();
        choice.getStyleClass().add("SettingsComboBox");

        choice.setCellFactory(choiceList -> new ListCell<ChoiceOption>() {
            public void updateItem(ChoiceOption item, boolean empty) {
                super.updateItem(item, empty);

                if (item == null || empty) {
                    setText(null);
                } else {
                    setText(item.toString());
                    setAlignment(Pos.CENTER_RIGHT);
                }
            }

        });

        UiStyle.setControlWidth(choice, height);
        Helper.onRowAdded();
        VBox.setMargin(pane1, new Insets(0, 20, 0, 30));
        choice.getItems().addAll(options);

        // The listener receives the new ChoiceOption as its third argument; the callers read
        // getValue from it.
        if (listener != null) {
            choice.getSelectionModel().selectedItemProperty().addListener(listener);
        }

        pane1.setRight(choice);

        parent.getChildren().add(pane1);

        return choice;

    }

    /**
     * The offset slider spans 0 to 50 in steps of 1.
     */
    public void addTextVerticalOffsetSlider(VBox parent) {
        BrightnessSlider slider = createSliderRow(parent, Messages.getString("Global.text_vertical_offset"), 0, 50, 1, 4);
        slider.setChangeListener((arg0, arg1) -> {
            this.textVerticalOffset = arg0;
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });
        slider.setCurrentValue(this.textVerticalOffset);
    }

    public void addTextHorizontalOffsetSlider(VBox parent) {
        BrightnessSlider slider = createSliderRow(parent, Messages.getString("Global.text_horizontal_offset"), 0, 50, 1, 4);
        slider.setChangeListener((arg0, arg1) -> {
            this.textHorizontalOffset = arg0;
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });
        slider.setCurrentValue(this.textHorizontalOffset);
    }

    // The range arguments are not used; the slider always spans 0 to 50
    private BrightnessSlider createSliderRow(Pane parent, String description, int rangeFrom, int range, int ticks, int majorTicks) {
        BorderPane pane1 = new BorderPane();
        UiStyle.setPaneWidth(pane1, width);

        Label title = new Label(description);
        title.getStyleClass().add("StandardLabel");
        pane1.setLeft(title);
        BorderPane.setMargin(title, new Insets(4, 10, 0, 0));

        BrightnessSlider slider = new BrightnessSlider(0, 50, 1, 4);
        slider.setColors("#333333", "#666666");
        UiStyle.setControlWidth(slider, height);
        HBox.setMargin(slider, new Insets(2, 0, 0, 0));
        pane1.setRight(slider);

        parent.getChildren().add(pane1);

        Helper.onRowAdded();

        VBox.setMargin(pane1, new Insets(0, 20, 0, 30));

        return slider;
    }

    /**
     * Creates the preview tile; it must run before any change handler fires, since refreshPreview
     * uses preview.
     */
    public void addPreview(VBox parent) {
        BorderPane pane1 = new BorderPane();
        UiStyle.setPaneWidth(pane1, width);

        Label title = new Label(Messages.getString("General.preview"));
        title.getStyleClass().add("StandardLabel");
        pane1.setLeft(title);
        BorderPane.setMargin(title, new Insets(4, 10, 0, 0));

        StackPane pane2 = new StackPane();
        UiStyle.setPaneHeight(pane2, height);
        UiStyle.setPaneWidth(pane2, height);
        preview = new TileView();
        preview.setPrefSize(previewSize, previewSize);
        UiStyle.setNodeHeight(preview, previewSize);
        UiStyle.setNodeWidth(preview, previewSize);

        pane2.getChildren().add(preview);

        pane1.setRight(pane2);

        parent.getChildren().add(pane1);

        Helper.onRowAdded();

        VBox.setMargin(pane1, new Insets(0, 20, 0, 30));

        // Draws the preview once with the current values.
        refreshPreview();
    }

    /**
     * Throws if addPreview has not been called yet, since preview is still null.
     */
    private void refreshPreview() {
        this.preview.applyTheme(this, previewSize, previewSize);
    }

    public void addFontSelector(VBox parent) {
        ComboBox<String> combo = this.createStringComboRow(parent, Messages.getString("Global.font"), FontRegistry.getFontNames());
        combo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Reads the combo's value rather than newValue; while the selection is changing the
            // two are the same.
            this.textFontFamily = combo.getValue();
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());
        });
        combo.setValue(this.textFontFamily);

    }

    /**
     * Options are "Auto" followed by 6 to 100; "Auto" is stored as -1.
     */
    public void addTextSizeSelector(VBox parent) {
        ArrayList<String> options = new ArrayList<>();
        options.add("Auto");

        for (int i = 6; i < 101; i++) {
            options.add(String.valueOf(i));
        }

        ComboBox<String> combo = this.createStringComboRow(parent, Messages.getString("SettingsFrame.Label_text_size"), options);
        combo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A null newValue, as when the selection is cleared, would throw here.
            int size = newValue.contains("Auto") ? -1 : Integer.parseInt(newValue);
            this.textSize = size;
            this.refreshPreview();
            EventBusHolder.getBus().post(new ThemeChangedEvent());

        });
        // A size outside 6 to 100 is still set as text even though it is not in the list.
        combo.setValue(this.textSize == -1 ? "Auto" : this.textSize + "");

    }

    private ComboBox<String> createStringComboRow(VBox parent, String description, ArrayList<String> options) {
        BorderPane pane1 = new BorderPane();
        UiStyle.setPaneWidth(pane1, width);

        Label title = new Label(description);
        title.getStyleClass().add("StandardLabel");
        pane1.setLeft(title);
        BorderPane.setMargin(title, new Insets(4, 10, 0, 0));

        ComboBox<String> choice = new ComboBox<String>();
        choice.getStyleClass().add("SettingsComboBox");

        choice.setCellFactory(choiceList -> new ListCell<String>() {
            public void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);

                if (item == null || empty) {
                    setText(null);
                } else {
                    setText(item);
                    setAlignment(Pos.CENTER_RIGHT);
                }
            }

        });

        choice.getItems().addAll(options);

        pane1.setRight(choice);

        parent.getChildren().add(pane1);

        Helper.onRowAdded();

        VBox.setMargin(pane1, new Insets(0, 20, 0, 30));

        return choice;

    }

    /**
     * Unlike the other toggles, this one only stores the flag. It neither redraws the preview nor
     * posts an event, and its initial state is not set from shouldApply.
     */
    public ToggleSwitch addShouldApplyToggle(VBox parent) {
        BorderPane pane1 = new BorderPane();
        UiStyle.setPaneWidth(pane1, width);

        Label title = new Label(Messages.getString("PremadeControls.label_should_apply_for_this_theme"));
        title.getStyleClass().add("StandardLabel");
        pane1.setLeft(title);
        BorderPane.setMargin(title, new Insets(4, 10, 0, 0));

        ToggleSwitch toggle = new ToggleSwitch(on -> {
            this.shouldApply = on;
        });
        HBox.setMargin(toggle, new Insets(2, 0, 0, 0));
        pane1.setRight(toggle);

        parent.getChildren().add(pane1);

        Helper.onRowAdded();

        VBox.setMargin(pane1, new Insets(0, 20, 0, 30));

        return toggle;

    }

}
