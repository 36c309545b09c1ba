package app.core.actions;

import app.frames.Messages;

import javafx.stage.Window;

/**
 * A modal message with an OK button. Callable from any thread: off the JavaFX thread it is shown
 * later and the caller does not wait.
 */
public final class AlertDialog {

	private AlertDialog() {
	}

	public static void show(Window owner, String title, String message, AlertLevel level) {
		Dialogs.onFxThread(() -> Dialogs.create(owner, level.type, title, message).showAndWait());
	}

	public static void showMessage(Window owner, String title, String message, AlertLevel level) {
		show(owner, title, message, level);
	}

	public static void show(Window owner, String message) {
		show(owner, Messages.get("General_msg_info_title"), message, AlertLevel.NORMAL);
	}

	public static void showMessage(Window owner, String message) {
		show(owner, message);
	}

	public static void showInfo(Window owner, String message) {
		show(owner, message);
	}

	public static void showError(Window owner, String message) {
		show(owner, Messages.get("General_msg_error_title"), message, AlertLevel.ERROR);
	}
}
