/*
 * Shows a modal editor for a tag body: the keys of the given JSON structure, if there are any,
 * appear as a comma-joined hint above a wrapping text area tinted with the given colour. Save
 * hands the area's text to the callback and then closes; Cancel only closes, so the callback hears
 * nothing.
 */
package app.frames;

import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONObject;

/**
 * Edits the body of a "$local2{name{body}}" tag; the structure's keys are listed as the parts the
 * body may hold. Save hands the new body to the callback.
 */
public final class TagEditDialog extends Stage {

	public TagEditDialog(int width, int height, String value, String color, JSONObject structure, Consumer<String> onSave) {
		// APPLICATION_MODAL blocks input to every other window of the program until this dialog
		// closes.
		initModality(Modality.APPLICATION_MODAL);
		setTitle(Messages.get("General.edit"));

		VBox box = new VBox(10);
		box.setPadding(new Insets(12));
		box.setStyle("-fx-background-color: #2b2b2b;");

		if (structure != null && structure.length() > 0) {
			Label parts = new Label(String.join(", ", structure.keySet()));
			parts.setWrapText(true);
			parts.setStyle("-fx-text-fill: #bbbbbb;");
			box.getChildren().add(parts);
		}

		// A null value opens an empty editor instead of failing.
		TextArea area = new TextArea(value == null ? "" : value);
		area.setWrapText(true);
		// The colour string goes into the CSS exactly as given.
		area.setStyle("-fx-control-inner-background: " + color + ";");
		VBox.setVgrow(area, Priority.ALWAYS);
		box.getChildren().add(area);

		Button save = new Button(Messages.get("General.save"));
		save.setOnAction(e -> {
			if (onSave != null) {
				onSave.accept(area.getText());
			}
			close();
		});
		Button cancel = new Button(Messages.get("General.cancel"));
		cancel.setOnAction(e -> close());
		HBox buttons = new HBox(8, cancel, save);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		box.getChildren().add(buttons);

		setScene(new Scene(box, width, height));
	}
}
