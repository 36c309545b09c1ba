package app.plugins.timers.events;

/**
 * The event type an interval timer sends once when it stops (field: id).
 */
public final class TimerStoppedEvent {

	public static final String TYPE = "TIMER_STOPPED_EVENT";

	private TimerStoppedEvent() {
	}
}
