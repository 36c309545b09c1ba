package app.extras.editor;

import app.extras.timers.TimerSetupAction;

import javafx.stage.Stage;

/**
 * The editor window of a TimerSetupAction, opened by ActionUtils.openEditor.
 */
public class TimerSetupStage extends Stage {
	private TimerSetupAction action;

	public TimerSetupStage(Stage owner, Object[] args) {
	}

	public void setAction(TimerSetupAction action) {
		this.action = action;
	}
}
