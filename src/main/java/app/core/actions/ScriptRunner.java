package app.core.actions;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.StageStyle;

/**
 * Asks the user to confirm the given message (ActionUtils.runScript). Must be called on the
 * JavaFX thread, because it blocks until the dialog is closed.
 */
public class ScriptRunner {
	private String message;

	public ScriptRunner(String message) {
		this.message = message;
	}

	/**
	 * True only when the user pressed OK.
	 */
	public boolean run() {
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.setHeaderText(null);
		alert.setContentText(message);

		Optional<ButtonType> result = alert.showAndWait();
		return result.isPresent() && result.get() == ButtonType.OK;
	}
}
