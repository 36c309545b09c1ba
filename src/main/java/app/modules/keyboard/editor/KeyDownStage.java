package app.modules.keyboard.editor;

import app.core.actions.base.ActionBase;

import javafx.stage.Stage;

/**
 * The editor window of an action, opened by ActionUtils.openEditor.
 */
public class KeyDownStage extends Stage {
	private ActionBase action;

	public KeyDownStage(Stage owner, Object[] args) {
	}

	public void setAction(ActionBase action) {
		this.action = action;
	}
}
