package app.core.actions;

import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/**
 * A message with one button per answer; the chosen answer's text completes the future (null when
 * the dialog is closed without one).
 */
public final class ListDialogs {

	private ListDialogs() {
	}

	public static void show(Window owner, String title, String body, CompletableFuture<String> answer, ArrayList<String> buttons) {
		Dialogs.onFxThread(() -> {
			Alert alert = Dialogs.create(owner, AlertType.CONFIRMATION, title, body);
			alert.getButtonTypes().clear();
			for (String text : buttons) {
				alert.getButtonTypes().add(new ButtonType(text));
			}
			Optional<ButtonType> result = alert.showAndWait();
			answer.complete(result.map(ButtonType::getText).orElse(null));
		});
	}
}
