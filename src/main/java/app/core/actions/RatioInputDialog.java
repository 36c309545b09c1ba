/*
 * Shows a modal width and height form and reports through one callback: done with the parsed pair,
 * cancel if OK was not pressed, error otherwise. show blocks in showAndWait, so it must run on the
 * JavaFX thread.
 */
package app.core.actions;

import app.frames.Messages;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

/**
 * Asks for a preview size (width and height, whole numbers above 0). The size goes to done; a
 * cancel runs cancel; a size that is not valid sends its message to error.
 */
public final class RatioInputDialog {

	private RatioInputDialog() {
	}

	public static void show(Window owner, BiConsumer<Integer, Integer> done, Runnable cancel, Consumer<String> error) {
		Dialog<ButtonType> dialog = new Dialog<>();
		if (owner != null) {
			dialog.initOwner(owner);
		}
		dialog.setTitle(Messages.get("DeviceRatio.option.custom_ratio"));
		TextField width = new TextField();
		TextField height = new TextField();
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.addRow(0, new Label(Messages.get("DeviceRatio.label_width")), width);
		grid.addRow(1, new Label(Messages.get("DeviceRatio.label_height")), height);
		dialog.getDialogPane().setContent(grid);
		dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);

		Optional<ButtonType> answer = dialog.showAndWait();
		// Any answer other than OK, including an empty result, runs cancel and skips the parsing.
		if (answer.isEmpty() || answer.get() != ButtonType.OK) {
			cancel.run();
			return;
		}
		try {
			// trim lets surrounding spaces pass, while decimals, other text and values beyond the
			// int range make parseInt throw. Example: " 16 " and "9" give done(16, 9).
			int w = Integer.parseInt(width.getText().trim());
			int h = Integer.parseInt(height.getText().trim());
			if (w <= 0 || h <= 0) {
				// Zero or negative sizes reuse the NumberFormatException path, so every invalid
				// entry gets the same message.
				throw new NumberFormatException();
			}
			done.accept(w, h);
		} catch (NumberFormatException e) {
			error.accept(Messages.get("DeviceRatio.msg_invalid_size"));
		}
	}
}
