package app.plugins.timers.events;

/**
 * The event type an interval timer sends on each tick (fields: id; local values: count, id, elapsed).
 */
public final class TimerTickEvent {

	public static final String TYPE = "TIMER_TICK_EVENT";

	private TimerTickEvent() {
	}
}
