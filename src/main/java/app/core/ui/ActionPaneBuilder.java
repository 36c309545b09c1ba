package app.core.ui;

import app.core.actions.base.ActionBase;
import app.core.editor.ActionSource;
import app.core.editor.ActionSourceListener;
import app.core.editor.ColorPickerListener;
import app.core.editor.TextListener;

import java.io.File;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;

/**
 * One row of an action's editor: labels, text fields, choice lists and picker fields added left
 * to right. The int "pos" of each add method is the place of the control in the row (1 first,
 * 2 middle, 3 last); the row style of the constructor is 1 for the first row of an action, 2 for
 * its last and 3 for a row in between.
 */
public class ActionPaneBuilder extends HBox {

	/** A text field of the row; ActionUtils reads its text through TextListener. */
	public static class TextInputBox extends HBox implements TextListener {
		private final TextField field = new TextField();

		public TextInputBox(String text) {
			field.setText(text == null ? "" : text);
			field.getStyleClass().add("ActionTextField");
			HBox.setHgrow(field, javafx.scene.layout.Priority.ALWAYS);
			getChildren().add(field);
		}

		@Override
		public final TextField getTextField() {
			return field;
		}
	}

	private final ActionBase action;
	private final int rowStyle;
	private final boolean lastLine;

	public ActionPaneBuilder(ActionBase action) {
		this(action, 1, true);
	}

	public ActionPaneBuilder(ActionBase action, int rowStyle, boolean lastLine) {
		this.action = action;
		this.rowStyle = rowStyle;
		this.lastLine = lastLine;
		setAlignment(Pos.CENTER_LEFT);
		setSpacing(4);
		setPadding(new Insets(4, 8, lastLine ? 6 : 2, 8));
		getStyleClass().add("ActionPaneRow");
		getStyleClass().add(rowStyle == 1 ? "ActionPaneRowFirst" : rowStyle == 2 ? "ActionPaneRowLast" : "ActionPaneRowMiddle");
	}

	public final ActionBase getAction() {
		return action;
	}

	public final int getRowStyle() {
		return rowStyle;
	}

	public final boolean isLastLine() {
		return lastLine;
	}

	private <N extends Node> N place(int pos, N node) {
		node.getStyleClass().add(pos == 1 ? "ActionPaneFirst" : pos == 3 ? "ActionPaneLast" : "ActionPaneMiddle");
		getChildren().add(node);
		return node;
	}

	// ---------------------------------------------------------------- labels

	public final Label addLabel(int pos, String text) {
		return addLabel(pos, text, false);
	}

	/** A label; "bold" marks a label that leads a group of controls. */
	public final Label addLabel(int pos, String text, boolean bold) {
		Label label = new Label(text == null ? "" : text);
		label.getStyleClass().add(bold ? "ActionPaneHeader" : "ActionPaneLabel");
		label.setMinWidth(Region.USE_PREF_SIZE);
		return place(pos, label);
	}

	public final Label addText(int pos, String text) { return addLabel(pos, text); }

	public final Label addText(int pos, String text, boolean bold) { return addLabel(pos, text, bold); }

	public final Label addPrefixLabel(int pos, String text) { return addLabel(pos, text); }

	public final Label addSubLabel(int pos, String text) { return addLabel(pos, text); }

	public final Label addHeader(int pos, String text, boolean bold) { return addLabel(pos, text, bold); }

	public final Label add(int pos, String text, boolean bold) { return addLabel(pos, text, bold); }

	public final Label addField(int pos, String text, boolean bold) { return addLabel(pos, text, bold); }

	/** An empty space of the given width. */
	public final Region addField(int pos, int width) {
		Region space = new Region();
		space.setMinWidth(width);
		space.setPrefWidth(width);
		return place(pos, space);
	}

	// ---------------------------------------------------------------- text fields

	/** A text field; the listener is told every new text. */
	public final HBox addTextField(int pos, String text, ValueListener2<String> listener) {
		TextInputBox box = new TextInputBox(text);
		box.getTextField().textProperty().addListener((obs, oldValue, newValue) -> {
			if (listener != null) {
				listener.valueChanged(newValue);
			}
		});
		return place(pos, box);
	}

	public final HBox addInput(int pos, String text, ValueListener2<String> listener) { return addTextField(pos, text, listener); }

	public final HBox add(int pos, String text, ValueListener2<String> listener) { return addTextField(pos, text, listener); }

	public final HBox addField(int pos, String text, ValueListener2<String> listener) { return addTextField(pos, text, listener); }

	/**
	 * A text area for a longer text (a script); onText is told the text, onHeight the height the
	 * area needs for its lines when "grow" is set.
	 */
	public final HBox addEditorField(int pos, String text, ValueListener2<String> onText, ValueListener2 onHeight, boolean grow) {
		HBox box = new HBox();
		TextArea area = new TextArea(text == null ? "" : text);
		area.setPrefRowCount(3);
		area.setWrapText(true);
		HBox.setHgrow(area, javafx.scene.layout.Priority.ALWAYS);
		area.textProperty().addListener((obs, oldValue, newValue) -> {
			if (onText != null) {
				onText.valueChanged(newValue);
			}
			if (grow && onHeight != null) {
				int lines = Math.max(3, newValue.split("\n", -1).length);
				onHeight.valueChanged(Integer.valueOf(lines * 18 + 12));
			}
		});
		box.getChildren().add(area);
		return place(pos, box);
	}

	/**
	 * A path field with a button that opens a file chooser showing the given patterns ("*.png");
	 * mode 1 chooses a file to open, any other mode a file to save.
	 */
	public final HBox addFileField(int pos, String path, List<String> extensions, ValueListener2<String> listener, int mode) {
		TextInputBox box = new TextInputBox(path);
		box.getTextField().textProperty().addListener((obs, oldValue, newValue) -> {
			if (listener != null) {
				listener.valueChanged(newValue);
			}
		});
		Button browse = new Button("...");
		browse.setOnAction(e -> {
			FileChooser chooser = new FileChooser();
			if (extensions != null && !extensions.isEmpty()) {
				chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(String.join(", ", extensions), extensions));
			}
			String current = box.getTextField().getText();
			if (current != null && !current.isBlank()) {
				File parent = new File(current).getParentFile();
				if (parent != null && parent.isDirectory()) {
					chooser.setInitialDirectory(parent);
				}
			}
			File file = mode == 1 ? chooser.showOpenDialog(getScene() == null ? null : getScene().getWindow())
					: chooser.showSaveDialog(getScene() == null ? null : getScene().getWindow());
			if (file != null) {
				box.getTextField().setText(file.getAbsolutePath());
			}
		});
		box.getChildren().add(browse);
		return place(pos, box);
	}

	public final HBox addFileSelector(int pos, String path, List<String> extensions, ValueListener2<String> listener, int mode) {
		return addFileField(pos, path, extensions, listener, mode);
	}

	// ---------------------------------------------------------------- choice lists

	/**
	 * A choice list of the items, showing "selected" (which need not be one of them); the listener
	 * is told the item chosen.
	 */
	@SuppressWarnings("unchecked")
	public final <T> ComboBox<T> addComboBox(int pos, Object selected, List<? extends T> items, ValueListener2<T> listener) {
		ComboBox<T> box = new ComboBox<>();
		if (items != null) {
			box.getItems().addAll(items);
		}
		if (selected != null) {
			box.setValue((T) selected);
		}
		box.valueProperty().addListener((obs, oldValue, newValue) -> {
			if (listener != null && newValue != null) {
				listener.valueChanged(newValue);
			}
		});
		return place(pos, box);
	}

	public final <T> ComboBox<T> addChoice(int pos, Object selected, List<? extends T> items, ValueListener2<T> listener) {
		return addComboBox(pos, selected, items, listener);
	}

	public final <T> ComboBox<T> addChoiceBox(int pos, Object selected, List<? extends T> items, ValueListener2<T> listener) {
		return addComboBox(pos, selected, items, listener);
	}

	public final <T> ComboBox<T> addDropdown(int pos, Object selected, List<? extends T> items, ValueListener2<T> listener) {
		return addComboBox(pos, selected, items, listener);
	}

	public final <T> ComboBox<T> addStringChoice(int pos, Object selected, List<? extends T> items, ValueListener2<T> listener) {
		return addComboBox(pos, selected, items, listener);
	}

	public final <T> ComboBox<T> addOptionChoice(int pos, Object selected, List<? extends T> items, ValueListener2<T> listener) {
		return addComboBox(pos, selected, items, listener);
	}

	public final <T> ComboBox<T> addField(int pos, Object selected, List<? extends T> items, ValueListener2<T> listener) {
		return addComboBox(pos, selected, items, listener);
	}

	public final <T> ComboBox<T> add(int pos, Object selected, List<? extends T> items, ValueListener2<T> listener) {
		return addComboBox(pos, selected, items, listener);
	}

	// ---------------------------------------------------------------- picker fields

	/** A field showing the text of the chosen item; a click calls the listener with the field. */
	public final ActionSource addPicker(int pos, String text, ColorPickerListener listener) {
		ActionSource source = new ActionSource(text);
		source.setOnMouseClicked(e -> {
			if (listener != null) {
				listener.picked(source);
			}
		});
		return place(pos, source);
	}

	public final ActionSource addValuePicker(int pos, String text, ColorPickerListener listener) { return addPicker(pos, text, listener); }

	public final ActionSource addColorPicker(int pos, String text, ColorPickerListener listener) { return addPicker(pos, text, listener); }

	public final ActionSource addField(int pos, String text, ColorPickerListener listener) { return addPicker(pos, text, listener); }

	public final ActionSource addSelector(int pos, String text, ActionSourceListener listener) {
		return addPicker(pos, text, source -> {
			if (listener != null) {
				listener.selected(source);
			}
		});
	}

	public final ActionSource addPickerField(int pos, String text, ActionSourceListener listener) { return addSelector(pos, text, listener); }

	public final ActionSource addValueButton(int pos, String text, ActionSourceListener listener) { return addSelector(pos, text, listener); }
}
