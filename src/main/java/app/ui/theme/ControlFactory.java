/*
 * Turns a ButtonModel into a JavaFX node for a settings page: a VBox with the control picked by
 * the model's OptionType, often preceded by a title label and followed by a description label.
 * Private helpers build the shared pieces: styled labels, action buttons and text inputs that push
 * each edit into the model through setValue. The model's active flag disables buttons and locks
 * fields.
 */
package app.ui.theme;

import app.core.editor.ToggleSwitch;

import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Makes the control of a settings option. Edits go to the model's pending value (setValue); the
 * page commits them when the settings are saved. An option that is not visible gets no control.
 */
public final class ControlFactory {

    /**
     * Inline style for titles and text-type options.
     */
    private static final String TEXT_STYLE = "-fx-text-fill: #ffffff; -fx-font-family: 'Poppins'; -fx-font-size: 14px;";
    /**
     * Dimmer, smaller style for the description line under a control.
     */
    private static final String DESCRIPTION_STYLE = "-fx-text-fill: #aaaaaa; -fx-font-family: 'Poppins'; -fx-font-size: 12px;";

    private ControlFactory() {
    }

    public static Node createControl(ButtonModel model) {
        // Callers get null for a null or hidden model and have to skip it.
        if (model == null || !model.isVisible()) {
            return null;
        }
        VBox box = new VBox(4);
        // The 12px top and 30px side margin is a VBox constraint, so it takes effect only when the
        // parent is a VBox.
        VBox.setMargin(box, new Insets(12, 30, 0, 30));

        switch (model.getType()) {
            case TYPE_TEXT:
            case TYPE_TEXT_LIST_ITEM: {
                Label label = new Label(model.getText());
                label.setWrapText(true);
                label.setMaxWidth(650);
                label.setStyle(TEXT_STYLE);
                // A list item is the same wrapped label, indented 16px on the left.
                if (model.getType() == OptionType.TYPE_TEXT_LIST_ITEM) {
                    VBox.setMargin(label, new Insets(0, 0, 0, 16));
                }
                box.getChildren().add(label);
                break;
            }
            case TYPE_BUTTON:
            case TYPE_PLUGIN_BUTTON: {
                Button button = button(model.getText(), model);
                // The model's color text goes straight into the CSS background.
                button.setStyle("-fx-background-color: " + model.getColor() + "; -fx-text-fill: #ffffff;");
                box.getChildren().add(button);
                break;
            }
            case TYPE_SWITCH: {
                HBox row = new HBox(12);
                // The callback writes each flip into the model as a Boolean.
                ToggleSwitch toggle = new ToggleSwitch(on -> model.setValue(on), "#666666", "#2a2a2a", "#68c151", 44, 22);
                // Only a Boolean TRUE shows the switch on; null or the text "true" shows it off.
                toggle.setOn(Boolean.TRUE.equals(model.getValue()));
                row.getChildren().add(toggle);
                // The label beside the switch is added only for non-blank text.
                if (!model.getText().isBlank()) {
                    row.getChildren().add(label(model.getText()));
                }
                box.getChildren().add(row);
                break;
            }
            case TYPE_DROPDOWNBOX: {
                title(box, model);
                ComboBox<Object> combo = new ComboBox<>();
                if (model.getOptions() != null) {
                    combo.getItems().addAll(model.getOptions());
                }
                // Options and value are compared as strings, so a stored "2" selects the option
                // Integer 2; when several options print the same, the last match stays selected.
                for (Object option : combo.getItems()) {
                    if (String.valueOf(option).equals(String.valueOf(model.getValue()))) {
                        combo.getSelectionModel().select(option);
                    }
                }
                // The selection is stored as its string form; a cleared selection is stored as
                // "null", because String.valueOf on a null Object gives that text.
                combo.valueProperty().addListener((o, old, now) -> model.setValue(String.valueOf(now)));
                box.getChildren().add(combo);
                break;
            }
            case TYPE_BUTTON_TEXTFIELD: {
                title(box, model);
                TextField field = field(new TextField(), model);
                // The side button uses the model's actionLabel and action handler, and shares the
                // field's active flag.
                HBox row = new HBox(8, field, button(model.getActionLabel(), model));
                box.getChildren().add(row);
                break;
            }
            case TYPE_PASSWORD: {
                title(box, model);
                box.getChildren().add(field(new PasswordField(), model));
                break;
            }
            case TYPE_MULTILINE_TEXT: {
                title(box, model);
                // field() also fits a TextArea, since it is a TextInputControl.
                TextArea area = field(new TextArea(), model);
                area.setPrefRowCount(4);
                box.getChildren().add(area);
                break;
            }
            case TYPE_FILE:
            case TYPE_FOLDER:
            case TYPE_FILESAVE: {
                title(box, model);
                TextField field = field(new TextField(), model);
                Button browse = new Button("...");
                browse.setOnAction(e -> {
                    // The owner window is looked up at click time, because the button has no scene
                    // when it is created.
                    Window owner = browse.getScene() == null ? null : browse.getScene().getWindow();
                    // The typed path only picks the starting folder; an empty field gives a File
                    // with no parent, so the chooser opens at its default.
                    File current = new File(field.getText());
                    File chosen;
                    if (model.getType() == OptionType.TYPE_FOLDER) {
                        DirectoryChooser chooser = new DirectoryChooser();
                        // A folder chooser starts in the typed folder only if that folder exists.
                        if (current.isDirectory()) chooser.setInitialDirectory(current);
                        chosen = chooser.showDialog(owner);
                    } else {
                        FileChooser chooser = new FileChooser();
                        // A file chooser starts in the typed file's parent folder when that folder
                        // exists.
                        if (current.getParentFile() != null && current.getParentFile().isDirectory()) {
                            chooser.setInitialDirectory(current.getParentFile());
                        }
                        // TYPE_FILE opens an open dialog; TYPE_FILESAVE, the only other type
                        // reaching here, opens a save dialog.
                        chosen = model.getType() == OptionType.TYPE_FILE ? chooser.showOpenDialog(owner) : chooser.showSaveDialog(owner);
                    }
                    // Cancel returns null and leaves the field as it was; a choice sets the text,
                    // and field()'s listener passes it on to the model.
                    if (chosen != null) {
                        field.setText(chosen.getAbsolutePath());
                    }
                });
                // Browse is disabled when inactive, matching the field that field() made
                // non-editable.
                browse.setDisable(!model.isActive());
                box.getChildren().add(new HBox(8, field, browse));
                break;
            }
            default: {
                // Any other type, such as TYPE_TEXTFIELD, gets a title and a single-line field.
                title(box, model);
                box.getChildren().add(field(new TextField(), model));
                break;
            }
        }

        // For every type, a non-blank description is added last, under the control.
        if (model.getDescription() != null && !model.getDescription().isBlank()) {
            Label description = new Label(model.getDescription());
            description.setWrapText(true);
            description.setMaxWidth(650);
            description.setStyle(DESCRIPTION_STYLE);
            box.getChildren().add(description);
        }
        return box;
    }

    private static Label label(String text) {
        Label label = new Label(text);
        label.setStyle(TEXT_STYLE);
        return label;
    }

    private static void title(VBox box, ButtonModel model) {
        // A null or blank title adds no label, so no empty row takes space.
        if (model.getText() != null && !model.getText().isBlank()) {
            box.getChildren().add(label(model.getText()));
        }
    }

    private static Button button(String text, ButtonModel model) {
        Button button = new Button(text);
        button.getStyleClass().add("SettingsButton");
        // The handler runs on click; the builder's default handler does nothing.
        button.setOnAction(model.getActionHandler());
        button.setDisable(!model.isActive());
        return button;
    }

    /** The field shows the pending value and writes every edit back to it. */
    private static <T extends TextInputControl> T field(T field, ButtonModel model) {
        // A null value shows as empty text; anything else shows its string form, e.g. Integer 8080
        // as "8080".
        field.setText(model.getValue() == null ? "" : String.valueOf(model.getValue()));
        // An inactive field can still be selected and copied but not typed into.
        field.setEditable(model.isActive());
        field.setPrefWidth(420);
        field.setMaxWidth(420);
        // Each change writes the whole text as the pending value, so a value that started as a
        // number becomes a String after any edit.
        field.textProperty().addListener((o, old, now) -> model.setValue(now));
        return field;
    }
}
