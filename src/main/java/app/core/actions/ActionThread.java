package app.core.actions;

import app.actions.ifstatement.ConditionBuilder;
import app.actions.ifstatement.EndIfStatement;
import app.actions.ifstatement.ExtendedIfStatement;
import app.core.actions.base.ActionBase;
import app.core.connection.ConnectionManager;
import app.core.connection.MobileConnection;
import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.launcher.Page;
import app.core.logging.Logger;
import app.core.pages.PageManager;
import app.pages.actions.GoToPageAction;
import app.pages.actions.GoToPageOnDeviceAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of a button's actions in order, on its own thread, with one ActionContext2 for the
 * whole run. The list is either the actions of a press or the event list an event started (the
 * event followed by its actions).
 * <ul>
 * <li>Events in the list are triggers, not steps. In an event's list (one that starts with an
 * event) they are passed over; a press's list ends at its first event, whose actions it does not
 * run. A separator ends the run.</li>
 * <li>Switched-off actions are passed over; a switched-off IF passes over its whole block.</li>
 * <li>ExtendedIfStatement ... [ConditionBuilder ...] EndIfStatement: the actions up to the
 * ConditionBuilder run when the IF is true (false for a negated IF), the ones after it
 * otherwise; blocks nest.</li>
 * <li>GoToPageAction shows its page on the phone that started the run, GoToPageOnDeviceAction on
 * the connected phone of the device id or name it names; "(Previous Page)" is that phone's
 * page before.</li>
 * <li>Every other action runs its execute(ActionContext2); actions that wait (WaitForTimerAction,
 * the phone pop-ups) hold the run until they return. An action that fails is logged and the run
 * goes on.</li>
 * <li>When an action of one of the "callback" classes ran, the button is sent to the phone again
 * (its look may depend on it).</li>
 * </ul>
 */
public class ActionThread extends Thread {

	public static final String PREVIOUS_PAGE = "(Previous Page)";

	private final List<ActionBase> actions;
	private final List<Class> callbacks;
	private final String pageName;
	private final String key;
	private final String label;
	private final ActionContext2 context;
	private final MobileConnection connection;
	private final String pageId;

	/**
	 * @param actions    the actions, in order
	 * @param callbacks  action classes after which the button is sent to the phone again
	 * @param pageName   the path of the page the button is on
	 * @param key        the button's cell, ActionContext.toKey() ("col,row")
	 * @param label      the button's label
	 * @param context    the local values of the run (null: a new one)
	 * @param connection the phone that pressed the button or showed the event's page, may be null
	 * @param pageId     the page's id
	 */
	public ActionThread(List<ActionBase> actions, List<Class> callbacks, String pageName, String key, String label,
			ActionContext2 context, MobileConnection connection, String pageId) {
		super("ActionThread " + pageName + " " + key);
		setDaemon(true);
		this.actions = actions == null ? new ArrayList<>() : new ArrayList<>(actions);
		this.callbacks = callbacks == null ? new ArrayList<>() : callbacks;
		this.pageName = pageName;
		this.key = key;
		this.label = label;
		this.context = context == null ? new ActionContext2() : context;
		this.connection = connection;
		this.pageId = pageId;
	}

	public final ActionContext2 getContext() {
		return context;
	}

	public final String getLabel() {
		return label;
	}

	/** The button's cell from the key "col,row", or null. */
	public final ActionContext getCell() {
		if (key == null) {
			return null;
		}
		String[] parts = key.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new ActionContext(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Runs the actions on the calling thread (start() runs them on this thread). */
	@Override
	public void run() {
		ActionContext cell = getCell();
		boolean refreshButton = false;
		// a list that starts with an event is the event's list; a press's list ends at its first event
		boolean eventList = !actions.isEmpty() && actions.get(0) != null && actions.get(0).isEvent();
		int i = 0;
		while (i < actions.size()) {
			ActionBase action = actions.get(i);
			if (action == null) {
				i++;
				continue;
			}
			if (action.isSeparator()) {
				break;
			}
			if (action instanceof ExtendedIfStatement) {
				i = runIf((ExtendedIfStatement) action, i, cell);
				continue;
			}
			if (action instanceof ConditionBuilder) {
				// reached at the end of a true branch: the else part is passed over
				i = findBlockEnd(i, false) + 1;
				continue;
			}
			if (action.isEvent() && !eventList) {
				break;
			}
			if (action instanceof EndIfStatement || action.isEvent() || !action.isEnabled()) {
				i++;
				continue;
			}
			runAction(action);
			if (isCallback(action)) {
				refreshButton = true;
			}
			i++;
		}
		if (refreshButton) {
			sendButton(cell);
		}
	}

	/** Evaluates the IF and returns the index to go on from. */
	private int runIf(ExtendedIfStatement ifStatement, int index, ActionContext cell) {
		if (!ifStatement.isEnabled()) {
			return findBlockEnd(index, false) + 1;
		}
		boolean result;
		try {
			result = ifStatement.evaluate(cell, pageId, false, context);
		} catch (Exception e) {
			Logger.getInstance().error("Actions", "Could not evaluate the IF statement: " + e);
			result = false;
		}
		if (ifStatement.isNegated()) {
			result = !result;
		}
		Logger.getInstance().debug("Actions", "IF statement of button " + key + " on " + pageName + " is " + result);
		if (result) {
			return index + 1;
		}
		// false: go on after the ConditionBuilder ("else") of this IF, or after its end
		return findBlockEnd(index, true) + 1;
	}

	/**
	 * The index of the EndIfStatement closing the IF (or the ConditionBuilder at index "from"), or
	 * with "toElse" of the IF's own ConditionBuilder when it has one. Without an end, the last
	 * index.
	 */
	private int findBlockEnd(int from, boolean toElse) {
		int depth = 0;
		for (int j = from + 1; j < actions.size(); j++) {
			ActionBase a = actions.get(j);
			if (a instanceof ExtendedIfStatement) {
				depth++;
			} else if (a instanceof EndIfStatement) {
				if (depth == 0) {
					return j;
				}
				depth--;
			} else if (a instanceof ConditionBuilder && depth == 0 && toElse) {
				return j;
			}
		}
		return actions.size() - 1;
	}

	private void runAction(ActionBase action) {
		try {
			if (action instanceof GoToPageAction) {
				showPage(connection, ((GoToPageAction) action).getPageName());
			} else if (action instanceof GoToPageOnDeviceAction) {
				GoToPageOnDeviceAction goTo = (GoToPageOnDeviceAction) action;
				MobileConnection target = findConnection((String) goTo.getParam("kDI"));
				if (target == null) {
					Logger.getInstance().warn("Actions", "Go to page on device: no connected device " + goTo.getParam("kDI"));
				} else {
					showPage(target, goTo.getPageName());
				}
			} else {
				action.execute(context);
			}
		} catch (Exception e) {
			Logger.getInstance().error("Actions", "The action " + action.getTitle() + " of button " + key + " on " + pageName + " failed: " + e);
		}
	}

	/** The connected phone whose device id or name is the text given (ignoring case). */
	private static MobileConnection findConnection(String device) {
		if (device == null || device.isBlank()) {
			return null;
		}
		for (MobileConnection c : ConnectionManager.getInstance().getConnections()) {
			if (device.trim().equalsIgnoreCase(c.getDeviceId()) || device.trim().equalsIgnoreCase(c.getDeviceName())) {
				return c;
			}
		}
		return null;
	}

	/** Sends the page (a path, or "(Previous Page)") to the phone. */
	private void showPage(MobileConnection target, String path) {
		if (target == null) {
			Logger.getInstance().warn("Actions", "Go to page " + path + ": no device ran this button.");
			return;
		}
		if (path == null || path.isBlank()) {
			return;
		}
		if (path.equalsIgnoreCase(PREVIOUS_PAGE)) {
			path = target.popPreviousPage();
			if (path == null) {
				Logger.getInstance().info("Actions", "Go to previous page: there is no page before.");
				return;
			}
		}
		Page page = PageManager.getInstance().getPage(path);
		if (page == null) {
			Logger.getInstance().warn("Actions", "Go to page: the page " + path + " does not exist.");
			return;
		}
		target.sendPage(page);
	}

	private boolean isCallback(ActionBase action) {
		for (Class c : callbacks) {
			if (c != null && c.isInstance(action)) {
				return true;
			}
		}
		return false;
	}

	private void sendButton(ActionContext cell) {
		if (connection == null || cell == null) {
			return;
		}
		Page page = PageManager.getInstance().getPage(pageName);
		if (page != null) {
			connection.sendButtonUpdate(page, cell.col, cell.row);
		}
	}
}
