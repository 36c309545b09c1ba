/*
 * Action type that keeps a custom-variable ElementFilter, which getCustomVariable hands out.
 */
package app.integrations.streaming.action;

import app.core.actions.base.ActionBase;
import app.gui.values.model.ElementFilter;

public class ValueReferenceAction extends ActionBase {
	private ElementFilter customVariable;

	public ElementFilter getCustomVariable() {
		return customVariable;
	}
}
