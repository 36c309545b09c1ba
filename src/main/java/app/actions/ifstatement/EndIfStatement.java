package app.actions.ifstatement;

import app.core.actions.base.ActionBase;

import java.util.HashSet;

/**
 * Closes the block of actions an IF (and its ConditionBuilder "else") opened.
 */
public class EndIfStatement extends ActionBase {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		// The same contexts as ExtendedIfStatement, which it closes.
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public EndIfStatement() {
		setProperty("kActionType", "END_IF_STATEMENT");
		setProperty("kName", "End If");
		setProperty("kCI", 12);
		setProperty("kColorIndex", 0);
		setProperty("kIsEvent", false);
		setProperty("kIsEdit", false);
		setProperty("kIsOnHoldReady", false);
	}
}
