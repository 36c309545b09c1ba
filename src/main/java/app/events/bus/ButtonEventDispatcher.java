package app.events.bus;

import app.core.actions.ActionThread;
import app.core.actions.base.ActionBase;
import app.core.actions.triggers.ActionTrigger;
import app.core.connection.ConnectionManager;
import app.core.connection.MobileConnection;
import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.localstates.LocalStateRegistry;
import app.core.pages.PageManager;
import app.desktop.EventBusHolder;
import app.engine.events.generic.Event2;
import app.modules.pages.actions.PageNavigationAction;
import app.pages.actions.OnPageChangedEvent;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Runs the event lists of buttons: for each phone, the page it shows is searched; in a button's
 * actions (and its global events) an event action that matches what was fired starts the actions
 * that follow it, up to the next separator, with the fired local values, as the phone's
 * refreshElementStates does for state events. A page change reported on EventBusHolder's bus is
 * fired here as the ON_PAGE_CHANGED_EVENT event. A ButtonActivation loads the action it names.
 */
final class ButtonEventDispatcher implements EventBus.Listener {

	static final String PAGE_CHANGED = "ON_PAGE_CHANGED_EVENT";

	ButtonEventDispatcher() {
		EventBusHolder.getBus().register(this);
	}

	@Subscribe
	public void onPageNavigation(PageNavigationAction navigation) {
		Event2 event = new Event2(PAGE_CHANGED);
		ActionContext2 context = navigation.getContext() == null ? new ActionContext2() : navigation.getContext();
		event.put("path", navigation.getPagePath());
		event.put("name", context.get(LocalStateRegistry.lastPageNameSwitched.id));
		event.setContext(context);
		EventBus.getInstance().fire(event);
	}

	@Override
	public void onTrigger(ActionTrigger trigger) {
		for (MobileConnection connection : ConnectionManager.getInstance().getConnections()) {
			String path = connection.getCurrentPagePath();
			Page page = path == null ? null : PageManager.getInstance().getPage(path);
			if (page == null) continue;
			if (trigger instanceof ButtonActivation activation) {
				load(activation, page);
				continue;
			}
			// a page change starts the events of the page just shown, on the phone showing it
			if (trigger instanceof Event2 event && PAGE_CHANGED.equals(event.getType()) && !path.equals(event.getValue("path"))) continue;
			for (int row = 0; row < page.getRowCount(); row++) {
				for (int col = 0; col < page.getColumnCount(); col++) {
					ButtonList button = page.getButton(col, row);
					if (button == null) continue;
					run(trigger, page, col, row, button, button.getActions(), connection);
					run(trigger, page, col, row, button, button.getGlobalEvents(), connection);
				}
			}
		}
	}

	/** Loads the action the activation names, when its button is on this page. */
	private static void load(ButtonActivation activation, Page page) {
		if (activation.getPosition() == null || !page.getId().equals(activation.getPageId())) return;
		ButtonList button = page.getButton(activation.getPosition());
		if (button == null) return;
		for (ActionBase a : button.getActions()) {
			if (a.getKey().equals(activation.getActionKey())) {
				a.onLoad(new ActionContext2());
			}
		}
	}

	private static void run(ActionTrigger trigger, Page page, int col, int row, ButtonList button, List<ActionBase> actions, MobileConnection connection) {
		ActionContext cell = new ActionContext(col, row);
		ArrayList<ActionBase> evs = new ArrayList<>();
		boolean matched = false;
		for (ActionBase a : actions) {
			if (a.isSeparator()) {
				start(evs, page, cell, button, trigger, connection);
				evs = new ArrayList<>();
				matched = false;
				continue;
			}
			if (a.isEvent()) {
				a.initialize(cell);
				matched = a.isActive() && matches(a, trigger, page, cell, connection);
			}
			if (matched) {
				evs.add(a);
			}
		}
		start(evs, page, cell, button, trigger, connection);
	}

	/**
	 * The event's own test decides (1 = matched); an event that has none for this trigger (0)
	 * matches a bus event whose type is its event key, the page-changed event only for its page.
	 */
	private static boolean matches(ActionBase a, ActionTrigger trigger, Page page, ActionContext cell, MobileConnection connection) {
		int result = a.matchesTrigger(trigger, page, cell.row, cell.col, cell, connection);
		if (result != 0 || !(trigger instanceof Event2 event) || !event.getType().equals(a.getEventKey())) {
			return result == 1;
		}
		if (a instanceof OnPageChangedEvent pageEvent) {
			return pageMatches(pageEvent.getPageName(), (String) event.getValue("path"), (String) event.getValue("name"));
		}
		return true;
	}

	/** The chosen page is a page path or name; "*" in it stands for any text. */
	static boolean pageMatches(String chosen, String path, String name) {
		if (chosen == null || path == null) return false;
		String chosenName = chosen.substring(chosen.lastIndexOf(File.separator) + 1).replace(".tml", "");
		return glob(chosen).matcher(path).matches() || (name != null && glob(chosenName).matcher(name).matches());
	}

	private static Pattern glob(String text) {
		return Pattern.compile("\\Q" + text.replace("*", "\\E.*\\Q") + "\\E", Pattern.CASE_INSENSITIVE);
	}

	private static void start(ArrayList<ActionBase> evs, Page page, ActionContext cell, ButtonList button, ActionTrigger trigger, MobileConnection connection) {
		if (evs.isEmpty()) return;
		ActionContext2 context = trigger instanceof Event2 event ? new ActionContext2(event.getContext()) : new ActionContext2();
		ActionThread thread = new ActionThread(evs, new ArrayList<Class>(), page.getName(), cell.toKey(), button.getLabel(), context, connection, page.getId());
		thread.start();
	}
}
