package app.core.actions;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A message with a list of choices, each a button with its description; choosing one closes the
 * dialog and runs it. When cancelable, a cancel button closes it without a choice.
 */
public final class OptionDialog extends Stage {

	public OptionDialog(Window owner, String title, String message, boolean cancelable, DialogOption... options) {
		if (owner != null) {
			initOwner(owner);
		}
		initModality(Modality.APPLICATION_MODAL);
		setTitle(title);

		VBox box = new VBox(10);
		box.setPadding(new Insets(16));
		Label text = new Label(message);
		text.setWrapText(true);
		box.getChildren().add(text);
		for (DialogOption option : options) {
			Button button = new Button(option.getTitle());
			button.setMaxWidth(Double.MAX_VALUE);
			button.setOnAction(e -> {
				close();
				option.run();
			});
			Label description = new Label(option.getDescription());
			description.setWrapText(true);
			box.getChildren().addAll(button, description);
		}
		if (cancelable) {
			Button cancel = new Button(Messages.get("General_Cancel"));
			cancel.setOnAction(e -> close());
			box.getChildren().add(cancel);
		}
		box.setPrefWidth(420);
		setScene(new Scene(box));
	}
}
