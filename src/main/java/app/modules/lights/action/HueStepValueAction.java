/*
 * Action type that holds a single ElementFilter and returns it unchanged through getValue.
 */
package app.modules.lights.action;

import app.core.actions.base.ActionBase;
import app.gui.values.model.ElementFilter;

public class HueStepValueAction extends ActionBase {
	private ElementFilter value;

	public ElementFilter getValue() {
		return value;
	}
}
