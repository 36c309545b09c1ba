package app.core.ui.AppCore.events;

import app.core.actions.base.ActionBase;

/**
 * Posted on EventBusHolder's bus when an action was edited in its editor pane, or when one of the
 * bar buttons of its row asks to duplicate, delete or switch it on/off.
 */
public class ActionChangedEvent {

	public static final int CHANGED = 0;
	public static final int DUPLICATE = 1;
	public static final int DELETE = 2;
	public static final int TOGGLED = 3;

	private final ActionBase action;
	private final int change;

	public ActionChangedEvent() {
		this(null, CHANGED);
	}

	public ActionChangedEvent(ActionBase action, int change) {
		this.action = action;
		this.change = change;
	}

	/** The action, or null when the editor did not say which. */
	public final ActionBase getAction() {
		return action;
	}

	public final int getChange() {
		return change;
	}
}
