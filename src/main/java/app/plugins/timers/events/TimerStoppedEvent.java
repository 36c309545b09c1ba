package app.plugins.timers.events;

/**
 * The event type an interval timer sends once when it stops (field: id), and the event action that
 * starts the actions after it when the timer with its ID (kNTI) stops.
 */
public class TimerStoppedEvent extends TimerTickEvent {

	public static final String TYPE = "TIMER_STOPPED_EVENT";

	public TimerStoppedEvent() {
		super(TYPE, "When an interval timer stops", "Timers.MenuItem_when_timer_stops", "when-interval-timer-stops");
	}

	@Override
	public String describe() {
		return "When interval timer [ " + this.getParam("kNTI") + " ] stops";
	}
}
