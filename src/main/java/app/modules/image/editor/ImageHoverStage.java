package app.modules.image.editor;

import app.core.actions.base.ActionBase;

import javafx.stage.Stage;

/**
 * The editor window of an action, opened by ActionUtils.openEditor.
 */
public class ImageHoverStage extends Stage {
	private ActionBase action;

	public ImageHoverStage(Stage owner, Object[] args) {
	}

	public void setAction(ActionBase action) {
		this.action = action;
	}
}
