package app.core.widgets;

import app.board.PageEvent;
import app.core.editor.BrightnessSlider;
import app.core.editor.ToggleHandler;
import app.core.editor.ToggleSwitch;
import app.desktop.EventBusHolder;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Builds the labelled rows of the page settings sections and adds them to the given box.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	private static Label label(String text) {
		Label label = new Label(text);
		label.getStyleClass().add("StandardLabel");
		label.setWrapText(true);
		return label;
	}

	/**
	 * A colour picker after a label. While its popup is open a PageEvent(false) keeps a popup
	 * settings window from closing on the lost focus.
	 */
	public static ColorPicker createColorPicker(VBox parent, int width, String text, EventHandler<ActionEvent> handler, Stage stage) {
		HBox row = new HBox(10);
		Label label = label(text);
		label.setPrefWidth(width - 130);
		ColorPicker picker = new ColorPicker();
		picker.getStyleClass().add("button");
		picker.setPrefWidth(120);
		picker.setOnShowing(e -> EventBusHolder.getBus().post(new PageEvent(false)));
		picker.setOnAction(handler);
		row.getChildren().addAll(label, picker);
		VBox.setMargin(row, new Insets(0, 0, 0, 10));
		parent.getChildren().add(row);
		return picker;
	}

	/** A label and a column of buttons, one per item; a click hands its index and button over. */
	public static void createActionButtons(VBox parent, int margin, String text, int width, int buttonWidth, ArrayList<String> items,
			BiConsumer<Integer, Button> onClick) {
		VBox box = new VBox(6);
		box.setPrefWidth(width);
		box.getChildren().add(label(text));
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			Button button = new Button(items.get(i));
			button.getStyleClass().add("panelButton");
			button.setPrefWidth(buttonWidth);
			button.setOnAction(e -> onClick.accept(index, button));
			box.getChildren().add(button);
		}
		VBox.setMargin(box, new Insets(0, 0, 0, margin));
		parent.getChildren().add(box);
	}

	/** A label with an on/off switch at the end of the row. */
	public static ToggleSwitch createToggle(VBox parent, int width, String text, ToggleHandler handler) {
		HBox row = new HBox(10);
		Label label = label(text);
		label.setPrefWidth(width - 60);
		ToggleSwitch toggle = new ToggleSwitch(handler);
		row.getChildren().addAll(label, toggle);
		VBox.setMargin(row, new Insets(0, 0, 0, 10));
		parent.getChildren().add(row);
		return toggle;
	}

	/** A label above a slider from min to max, starting at value, with a tick every tickUnit. */
	public static BrightnessSlider createSlider(VBox parent, String text, int width, int min, int max, int step, int value, int tickUnit,
			BrightnessSlider.SliderListener listener) {
		VBox box = new VBox(4);
		box.getChildren().add(label(text));
		BrightnessSlider slider = new BrightnessSlider(min, max, step, value);
		slider.setTickUnit(tickUnit);
		slider.setPrefWidth(width);
		slider.setOnValueChanged(listener);
		HBox.setHgrow(slider, Priority.ALWAYS);
		box.getChildren().add(slider);
		VBox.setMargin(box, new Insets(0, 0, 0, 10));
		parent.getChildren().add(box);
		return slider;
	}
}
