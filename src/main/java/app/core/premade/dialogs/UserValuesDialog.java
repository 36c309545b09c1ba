/*
 * Shows a modal window with one text field per user value of the control, each pre-filled with its
 * current value, plus a countdown checkbox that appears only when the control's button JSON has a
 * countdown timer. Add writes the field texts back into the user values in order, closes the
 * window and passes the placeholder/value pairs to the callback. Cancel closes the window without
 * calling the callback.
 */
package app.core.premade.dialogs;

import app.core.launcher.ActionContext;
import app.core.launcher.ButtonList;
import app.core.premade.PremadeControl;
import app.core.premade.UserValue;
import app.core.premade.UserValueContext;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Asks for the user values of a dropped premade control (and whether its countdown stays on),
 * then hands them to the callback.
 */
public final class UserValuesDialog extends Stage {
	private final PremadeControl control;
	private final Consumer<UserValueContext> onDone;
	private final boolean hasCountdown;

	public UserValuesDialog(PremadeControl control, ActionContext cell, Consumer<UserValueContext> onDone) {
		this.control = control;
		this.onDone = onDone;
		// Parses the control's JSON once, so the visible checkbox and the auto-add check in the
		// shown handler agree.
		this.hasCountdown = ButtonList.fromJson(control.getJson()).getCountdownTimer() != null;
		initModality(Modality.APPLICATION_MODAL);
		setTitle(control.getName());

		VBox box = new VBox(8);
		box.setPadding(new Insets(12));
		ArrayList<TextField> fields = new ArrayList<>();
		for (UserValue value : control.getUserValues()) {
			TextField field = new TextField(value.getValue());
			fields.add(field);
			box.getChildren().addAll(new Label(value.getLabel()), field);
		}
		CheckBox countdown = new CheckBox(Messages.get("PremadeControls.countdown_enabled"));
		// It starts checked, so a control without a countdown still reports the countdown as
		// enabled when Add is pressed.
		countdown.setSelected(true);
		if (hasCountdown) {
			box.getChildren().add(countdown);
		}
		Button add = new Button(Messages.get("General.add"));
		add.setOnAction(e -> {
			for (int i = 0; i < fields.size(); i++) {
				// The fields were built by iterating getUserValues(), so field i belongs to user
				// value i.
				control.getUserValues().get(i).setValue(fields.get(i).getText());
			}
			close();
			done(countdown.isSelected());
		});
		Button cancel = new Button(Messages.get("General.cancel"));
		cancel.setOnAction(e -> close());
		HBox buttons = new HBox(8, cancel, add);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		box.getChildren().add(buttons);
		setScene(new Scene(box, 360, -1));
		// With nothing to ask, the control is added as soon as the dialog opens.
		setOnShown(e -> {
			if (control.getUserValues().isEmpty() && !hasCountdown) {
				// Deferred until the showing has finished, so the window closes outside the shown
				// handler; the callback then gets the countdown as enabled.
				Platform.runLater(() -> {
					close();
					done(true);
				});
			}
		});
	}

	private void done(boolean countdownEnabled) {
		UserValueContext context = new UserValueContext(countdownEnabled);
		for (UserValue value : control.getUserValues()) {
			// Each placeholder is keyed to its value; the caller uses these pairs to fill the
			// control's button JSON.
			context.set(value.getPlaceholder(), value.getValue());
		}
		onDone.accept(context);
	}
}
