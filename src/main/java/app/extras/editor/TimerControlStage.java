package app.extras.editor;

import app.extras.timers.TimerControlAction;

import javafx.stage.Stage;

/**
 * The editor window of a TimerControlAction, opened by ActionUtils.openEditor.
 */
public class TimerControlStage extends Stage {
	private TimerControlAction action;

	public TimerControlStage(Stage owner, Object[] args) {
	}

	public void setAction(TimerControlAction action) {
		this.action = action;
	}
}
