/*
 * Action type carrying one target String, returned as stored by its getter.
 */
package app.modules.values.action;

import app.core.actions.base.ActionBase;

public class MultiplyValueAction extends ActionBase {
	private String target;

	public String getTarget() {
		return target;
	}
}
