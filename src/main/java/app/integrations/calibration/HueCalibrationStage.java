package app.integrations.calibration;

import app.core.actions.base.ActionBase;

import javafx.stage.Stage;

/**
 * The editor window of an action, opened by ActionUtils.openEditor.
 */
public class HueCalibrationStage extends Stage {
	private ActionBase action;

	public HueCalibrationStage(Stage owner, Object[] args) {
	}

	public void setAction(ActionBase action) {
		this.action = action;
	}
}
