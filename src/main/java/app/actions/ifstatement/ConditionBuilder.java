package app.actions.ifstatement;

import app.core.actions.base.ActionBase;

import java.util.HashSet;

/**
 * The "else" of an IF: the actions between it and the EndIfStatement run when the IF's condition
 * is false, the ones between the IF and it when it is true.
 */
public class ConditionBuilder extends ActionBase {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public ConditionBuilder() {
		setProperty("kActionType", "ELSE_STATEMENT");
		setProperty("kName", "Else");
		setProperty("kCI", 12);
		setProperty("kColorIndex", 0);
		setProperty("kIsEvent", false);
		setProperty("kIsEdit", false);
		setProperty("kIsOnHoldReady", false);
	}
}
