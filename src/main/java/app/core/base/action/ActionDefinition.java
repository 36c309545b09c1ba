package app.core.base.action;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * What ActionUtils.createAction needs to make an action: its class (with a public no-argument
 * constructor) and the extra named values of its definition (on-hold and multi-line formats).
 */
public class ActionDefinition {
	private Class<?> actionClass;
	private ArrayList<Pair<String, Object>> extraParams;

	public ActionDefinition(Class<?> actionClass, ArrayList<Pair<String, Object>> extraParams) {
		this.actionClass = actionClass;
		this.extraParams = extraParams;
	}

	public Class<?> getActionClass() {
		return actionClass;
	}

	public ArrayList<Pair<String, Object>> getExtraParams() {
		return extraParams;
	}
}
