package app.modules.logic.action;

import app.core.actions.base.ActionBase;

/**
 * The plain IF block: a Value compared with a text (compare type 1), or an expression expected to
 * give true or false (ActionUtils.evaluateCondition).
 */
public class IfStatement extends ActionBase {
	private String variableName;
	private String compareValue;
	private int compareType;
	private boolean expectedResult = true;

	public String getVariableName() {
		return variableName;
	}

	public String getCompareValue() {
		return compareValue;
	}

	public int getCompareType() {
		return compareType;
	}

	public boolean isExpectedResult() {
		return expectedResult;
	}

	/**
	 * A negated IF expects its expression to be false.
	 */
	public void resolveStatement() {
		expectedResult = !isNegated();
	}
}
