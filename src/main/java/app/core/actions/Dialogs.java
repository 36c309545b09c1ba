package app.core.actions;

import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/**
 * Modal message dialogs, shown on the JavaFX thread whichever thread asks.
 */
public final class Dialogs {

	private Dialogs() {
	}

	/** Runs the work on the JavaFX thread: at once when called there, else later. */
	static void onFxThread(Runnable work) {
		if (Platform.isFxApplicationThread()) {
			work.run();
		} else {
			Platform.runLater(work);
		}
	}

	static Alert create(Window owner, AlertType type, String title, String body) {
		Alert alert = new Alert(type);
		if (owner != null) {
			alert.initOwner(owner);
		}
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.setContentText(body);
		return alert;
	}

	/**
	 * Shows a message with one button; the button's action runs and done completes when it
	 * closes.
	 */
	public static void show(Window owner, String title, String body, CompletableFuture<Void> done, MessageButton button) {
		onFxThread(() -> {
			Alert alert = create(owner, AlertType.INFORMATION, title, body);
			alert.getButtonTypes().setAll(new ButtonType(button.getText(), ButtonData.OK_DONE));
			alert.showAndWait();
			button.run();
			done.complete(null);
		});
	}
}
