package app.events.bus;

import app.core.actions.triggers.ActionTrigger;
import app.core.launcher.ActionContext;

/**
 * Asks one action of a button (named by its key) to act, e.g. to load its state when the page is
 * sent to a phone (type 1).
 */
public class ButtonActivation implements ActionTrigger {

	private final int type;
	private ActionContext position;
	private Object pageId;
	private String actionKey;

	public ButtonActivation(int type) {
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	public final void setPosition(ActionContext position) {
		this.position = position;
	}

	public final ActionContext getPosition() {
		return position;
	}

	public final void setPageId(Object pageId) {
		this.pageId = pageId;
	}

	public final Object getPageId() {
		return pageId;
	}

	final void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	public final String getActionKey() {
		return actionKey;
	}
}
