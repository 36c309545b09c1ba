package app.plugins.timers.events;

import app.frames.Messages;

/**
 * The event type an interval timer sends once when it stops (field: id), and the event action that
 * starts the actions after it when the timer with its ID (kNTI) stops.
 */
public class TimerStoppedEvent extends TimerTickEvent {

	public static final String TYPE = "TIMER_STOPPED_EVENT";

	public static final java.util.HashSet<Integer> IS_ALLOWED_IN = TimerTickEvent.IS_ALLOWED_IN;

	public TimerStoppedEvent() {
		this.setMeta("kActionType", TYPE);
		this.setMeta("kName", "When an interval timer stops");
		this.setMeta("kMN", Messages.getString("Timers.MenuItem_when_timer_stops"));
		this.setMeta("link_ref", "when-interval-timer-stops");
	}

	@Override
	public String describe() {
		return "When interval timer [ " + this.getParam("kNTI") + " ] stops";
	}

	@Override
	public String getEventKey() {
		return TYPE;
	}
}
