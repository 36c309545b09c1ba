package app.modules.flow;

import app.core.actions.base.ActionBase;

public class DescriptionAction extends ActionBase {

	/** The text this row shows in the button's action list. */
	public void setDescription(String description) {
		setParam("kD", description);
	}
}
