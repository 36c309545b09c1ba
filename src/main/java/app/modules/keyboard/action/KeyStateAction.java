/*
 * Action type holding two ElementFilter values, a first and a second, each returned as stored by
 * its own getter.
 */
package app.modules.keyboard.action;

import app.core.actions.base.ActionBase;
import app.gui.values.model.ElementFilter;

public class KeyStateAction extends ActionBase {
	private ElementFilter value;
	private ElementFilter secondValue;

	public ElementFilter getValue() {
		return value;
	}

	public ElementFilter getSecondValue() {
		return secondValue;
	}
}
