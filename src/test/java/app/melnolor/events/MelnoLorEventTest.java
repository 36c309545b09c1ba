/*
 * Pairs each MelnoLor event block with a LocalStateChangeTrigger for a given state id and value,
 * and checks the match result: 1 for a match and 2 for none.
 */
package app.melnolor.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext;
import app.core.localstates.LocalStateChangeTrigger;
import app.engine.events.generic.Event2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Issue 6: each MelnoLor event matches its own state's change to On / Off, and no other state. */
class MelnoLorEventTest {

	private static Map<String, ActionBase> events() {
		// A LinkedHashMap keeps the seven events in insertion order, so failures are reported in
		// the same order on every run.
		Map<String, ActionBase> events = new LinkedHashMap<>();
		events.put("com.melnolor.obslive.alerts-mute", new AlertMuteEvent());
		events.put("com.melnolor.obslive.alerts-pause", new AlertPauseEvent());
		events.put("com.melnolor.obslive.media-request-mute", new MediaRequestMuteEvent());
		events.put("com.melnolor.obslive.media-request", new MediaRequestOnOffEvent());
		events.put("com.melnolor.obslive.media-request-play-pause", new MediaRequestPauseEvent());
		events.put("com.melnolor.obslive.media-request-video", new MediaRequestVideoEvent());
		events.put("com.melnolor.obslive.media-request-show-on-stream", new MediaRequestWidgetEvent());
		return events;
	}

	private static int match(ActionBase event, String stateId, String value) {
		return event.matchesTrigger(new LocalStateChangeTrigger(stateId, value), null, 0, 0, new ActionContext(0, 0), null);
	}

	@Test
	void eachEventMatchesOnlyItsStateAndChosenValue() {
		Map<String, ActionBase> events = events();
		for (Map.Entry<String, ActionBase> entry : events.entrySet()) {
			ActionBase event = entry.getValue();
			event.setOption("kO", 1);
			assertEquals(1, match(event, entry.getKey(), "On"), entry.getKey());
			assertEquals(2, match(event, entry.getKey(), "Off"), entry.getKey());
			event.setOption("kO", 2);
			assertEquals(1, match(event, entry.getKey(), "Off"), entry.getKey());
			assertEquals(2, match(event, entry.getKey(), "On"), entry.getKey());
			// kO is still 2 here, so "Off" alone would match on value; only the other state id
			// makes the result 2. This also keeps media-request apart from the ids that start with
			// it.
			for (String other : events.keySet()) {
				if (!other.equals(entry.getKey())) {
					assertEquals(2, match(event, other, "Off"), entry.getKey() + " / " + other);
				}
			}
		}
	}

	@Test
	void otherTriggersAndMissingValuesDoNotMatch() {
		ActionBase event = new AlertMuteEvent();
		// A null value does not match, and neither does a plain Event2 whose type is the state id.
		assertEquals(2, match(event, "com.melnolor.obslive.alerts-mute", null));
		assertEquals(2, event.matchesTrigger(new Event2("com.melnolor.obslive.alerts-mute"), null, 0, 0, new ActionContext(0, 0), null));
	}
}
