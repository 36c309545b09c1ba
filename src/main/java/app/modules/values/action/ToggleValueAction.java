/*
 * Action type whose target is an ElementFilter, returned as stored by getTarget.
 */
package app.modules.values.action;

import app.core.actions.base.ActionBase;
import app.gui.values.model.ElementFilter;

public class ToggleValueAction extends ActionBase {
	private ElementFilter target;

	public ElementFilter getTarget() {
		return target;
	}
}
