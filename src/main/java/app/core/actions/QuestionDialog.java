package app.core.actions;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/**
 * A yes/no question; the answer's action runs when the dialog closes (closing it without an
 * answer counts as no).
 */
public final class QuestionDialog {

	private final Alert alert;
	private final Runnable yes;
	private final Runnable no;

	public QuestionDialog(Window owner, String title, String question, Runnable yes, Runnable no) {
		this.alert = Dialogs.create(owner, AlertType.CONFIRMATION, title, question);
		this.alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);
		this.yes = yes;
		this.no = no;
	}

	public void showAndWait() {
		Optional<ButtonType> answer = alert.showAndWait();
		if (answer.isPresent() && answer.get() == ButtonType.YES) {
			yes.run();
		} else {
			no.run();
		}
	}
}
