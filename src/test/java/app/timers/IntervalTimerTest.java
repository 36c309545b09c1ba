/*
 * Tests named interval timers through the event bus. Each test registers a listener that collects
 * every Event2 into a list. It drives timers through their actions or TimerManager directly, then
 * sleeps so the timers can run. Finally it filters the collected events by type and by their "id"
 * value. The listener is removed after each test, and each test uses its own timer ids, so filters
 * pick out only that test's timers.
 */
package app.timers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.actions.triggers.ActionTrigger;
import app.core.launcher.ActionContext2;
import app.core.state.StateRegistry;
import app.engine.events.generic.Event2;
import app.events.bus.EventBus;
import app.plugins.timers.events.TimerStoppedEvent;
import app.plugins.timers.events.TimerTickEvent;
import app.timers.actions.StartNamedTimerWithIntervalAction;
import app.timers.actions.StopAllNamedTimersAction;
import app.timers.actions.StopNamedTimerByIdAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 6: named interval timers tick with their local values, stop by themselves, by id and all. */
class IntervalTimerTest {

	/**
	 * A copy-on-write list lets the test thread stream over the events while other threads add to
	 * them.
	 */
	private final List<Event2> events = new CopyOnWriteArrayList<>();
	private final EventBus.Listener listener = t -> { if (t instanceof Event2 e) events.add(e); };

	/**
	 * Events of the given type whose "id" value equals id; calling id.equals keeps a missing or
	 * null value on the false side.
	 */
	private List<Event2> of(String type, String id) {
		return events.stream().filter(e -> e.getType().equals(type) && id.equals(e.getValue("id"))).toList();
	}

	private static String expand(String text, ActionContext2 context) {
		return StateRegistry.getInstance().expandVariables(text, context);
	}

	@AfterEach
	void unregister() {
		EventBus.getInstance().unregister(listener);
	}

	@Test
	void timerStartedByTheActionTicksCountTimesThenStops() throws Exception {
		EventBus.getInstance().register(listener);
		StartNamedTimerWithIntervalAction start = new StartNamedTimerWithIntervalAction();
		// The test expects all three ticks and the one stop event to have come within the
		// one-second sleep that follows.
		start.setValue("kNTI", "tickTest");
		start.setValue("kNTInt", "100");
		start.setValue("TT", 0);
		start.setValue("kNTC", "3");
		start.execute(new ActionContext2());
		Thread.sleep(1000);

		List<Event2> ticks = of(TimerTickEvent.TYPE, "tickTest");
		assertEquals(3, ticks.size());
		for (int i = 0; i < 3; i++) {
			// Tick i (counting from 0) must carry counter i + 1; for example, the third tick
			// expands $local{TimerIntervalCounter} to "3". The elapsed values only need to be
			// digits, then two digit-and-colon forms, joined by bars.
			assertEquals(String.valueOf(i + 1), expand("$local{TimerIntervalCounter}", ticks.get(i).getContext()));
			assertEquals("tickTest", expand("$local{TimerIntervalID}", ticks.get(i).getContext()));
			assertTrue(expand("$local{TimerIntervalElapsedSecs}|$local{TimerIntervalElapsedFull}|$local{TimerIntervalElapsedShort}", ticks.get(i).getContext()).matches("\\d+\\|[0-9:]+\\|[0-9:]+"));
		}
		assertEquals(1, of(TimerStoppedEvent.TYPE, "tickTest").size());
	}

	@Test
	void stopByIdAndStopAll() throws Exception {
		EventBus.getInstance().register(listener);
		// Two timers with 50 ms durations are started straight through TimerManager; the 200 ms
		// sleep lets both run before they are stopped.
		TimerManager.getInstance().start("stopA", java.time.Duration.ofMillis(50), 1000, null);
		TimerManager.getInstance().start("stopB", java.time.Duration.ofMillis(50), 1000, null);
		Thread.sleep(200);
		StopNamedTimerByIdAction stop = new StopNamedTimerByIdAction();
		stop.setValue("kNTI", "stopA");
		stop.execute(new ActionContext2());
		// No wait comes before this assertion, so the stop event must already be published when
		// execute returns.
		assertEquals(1, of(TimerStoppedEvent.TYPE, "stopA").size());
		int ticksA = of(TimerTickEvent.TYPE, "stopA").size();
		new StopAllNamedTimersAction().execute(new ActionContext2());
		assertEquals(1, of(TimerStoppedEvent.TYPE, "stopB").size());
		int ticksB = of(TimerTickEvent.TYPE, "stopB").size();
		// After another 200 ms the tick counts must be unchanged, which shows the timers stopped
		// ticking and did not only report a stop.
		Thread.sleep(200);
		assertEquals(ticksA, of(TimerTickEvent.TYPE, "stopA").size());
		assertEquals(ticksB, of(TimerTickEvent.TYPE, "stopB").size());
	}

	@Test
	void timerWithoutIdOrWithABadIntervalIsNotStarted() throws Exception {
		EventBus.getInstance().register(listener);
		StartNamedTimerWithIntervalAction start = new StartNamedTimerWithIntervalAction();
		// An empty kNTI must not start a timer. The second run of the same action keeps the new id
		// but sets a non-numeric kNTInt. The final check rejects any event carrying either id, not
		// just ticks.
		start.setValue("kNTI", "");
		start.execute(new ActionContext2());
		start.setValue("kNTI", "badInterval");
		start.setValue("kNTInt", "ten");
		start.execute(new ActionContext2());
		Thread.sleep(200);
		assertTrue(events.stream().noneMatch(e -> "badInterval".equals(e.getValue("id")) || "".equals(e.getValue("id"))));
	}
}
