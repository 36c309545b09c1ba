package app.plugins.timers.events;

import app.core.actions.base.EventAction;
import app.core.blocks.events.EventBase;
import app.core.connection.MobileConnection;
import app.core.launcher.ActionContext2;
import app.core.launcher.Page;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.engine.events.generic.Event2;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * The event type an interval timer sends on each tick (fields: id; local values: count, id, elapsed),
 * and the event action that starts the actions after it on each tick of the timer with its ID (kNTI).
 */
public class TimerTickEvent extends EventAction {

	public static final String TYPE = "TIMER_TICK_EVENT";

	public TimerTickEvent() {
		this(TYPE, "When an interval timer triggers", "Timers.MenuItem_when_timer_interval_triggers", "when-interval-timer-triggers");
	}

	protected TimerTickEvent(String type, String name, String labelKey, String link) {
		super(type, name, labelKey, link);
		this.setMeta("kCI", 0x15);
		this.setMeta("kColorIndex", 0x14);
		this.defineParam("kNTI", "");
	}

	@Override
	public String describe() {
		return "When interval timer [ " + this.getParam("kNTI") + " ] triggers";
	}

	/** 1 when the timer's id is the chosen one, 2 for another timer, 0 for other events. */
	@Override
	public final int matchEvent(EventBase event, Page page, int elementType, int triggerType, ActionContext2 context, MobileConnection connection) {
		if (!(event instanceof Event2 e) || !getEventKey().equals(e.getType())) return 0;
		return String.valueOf(this.getParam("kNTI")).equals(e.getValue("id")) ? 1 : 2;
	}

	@Override
	public final Pane createSettingsPane(int a, int b, int c, int d, int e) {
		ActionPaneBuilder p = new ActionPaneBuilder(this);
		p.addLabel(1, Messages.getString(getClass().getSimpleName() + ".label_prefix_id"), true);
		p.addTextField(3, (String) getValue("kNTI"), (ValueListener2) v -> setValue("kNTI", (String) v));
		return p;
	}
}
