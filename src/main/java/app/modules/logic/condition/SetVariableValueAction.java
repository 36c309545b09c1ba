/*
 * Action type carrying one compareValue String, returned as stored by its getter.
 */
package app.modules.logic.condition;

import app.core.actions.base.ActionBase;

public class SetVariableValueAction extends ActionBase {
	private String compareValue;

	public String getCompareValue() {
		return compareValue;
	}
}
