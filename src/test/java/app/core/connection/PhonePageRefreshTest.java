/*
 * Covers what a phone sees when pages and states change. A renamed page stays on the phone, and a
 * phone that reconnects after a restart keeps one device entry. Showing a page runs those of its
 * event buttons that match the current states. The states test sets up one bridge with a light, a
 * grouped light and a sensor, and sets two media-request Values. It then places event buttons
 * whose match starts a one-tick named timer. A bus listener collects the ids of the timer ticks,
 * which show which events fired.
 */
package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.core.config.ActionDefaults;
import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.localstates.VariableRegistry;
import app.core.pages.PageManager;
import app.engine.events.generic.Event2;
import app.events.bus.EventBus;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueSensor;
import app.plugins.timers.events.TimerTickEvent;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Issue 17: a phone showing a renamed page keeps it on refresh; showing a page runs the events that
 * match the current MelnoLor and light states; a restart adds no second entry for a known phone.
 */
class PhonePageRefreshTest {

	private static JSONObject request(String pageId) {
		return new JSONObject().put("cmd", "getPage").put("data", new JSONObject().put("pageId", pageId));
	}

	/** A button whose event, when it matches, starts a one-tick timer named id. */
	private static ButtonList onEvent(String event, String id) {
		// kNTC "1" makes the timer tick once, so each matching event adds its id to the ticks
		// once.
		JSONObject timer = new JSONObject().put("KEY_TYPE", "NAMED_TIMER_WITH_INTERVAL_ACTION").put("kNTI", id)
				.put("kNTInt", "20").put("TT", 0).put("kNTC", "1");
		// The event JSON comes first on the button, and the timer after it runs when the event
		// matches.
		return ButtonList.fromJson(new JSONObject().put("actions", new JSONArray().put(new JSONObject(event)).put(timer)));
	}

	@Test
	void aRenamedPageStaysOnThePhoneThatShowsIt() throws Exception {
		PageManager.getInstance().createPage("Before", new File(ActionDefaults.getPagesFolder() + "Before.tml"));
		try (TestPhone phone = new TestPhone("rename-1")) {
			assertNotNull(phone.next("loadPage"));
			// The phone must be showing Before when it is renamed.
			phone.send(request("/Before.tml"));
			assertNotNull(phone.next("loadPage"));
			PageManager.getInstance().movePage("/Before.tml", "/After.tml");
			// getCurrentPage asks again for whatever page the phone shows, and the answer must
			// carry the new path.
			phone.send(request("getCurrentPage"));
			assertEquals("/After.tml", phone.next("loadPage").getJSONObject("pageJson").getString("path"));
		}
	}

	@Test
	void aPhoneThatConnectsAgainAfterARestartIsListedOnce() throws Exception {
		// The nanoTime suffix keeps entries saved by earlier runs from being counted.
		String id = "entry-" + System.nanoTime();
		try (TestPhone phone = new TestPhone(id)) {
			assertNotNull(phone.next("loadPage"));
			// Saving and loading the devices stands in for a restart; loading must not add a
			// second entry for a phone already listed.
			ConnectionManager.getInstance().saveDevices();
			ConnectionManager.getInstance().loadDevices();
			assertEquals(1, ConnectionManager.getInstance().getDevices().stream().filter(d -> d.getName().equals(id)).count());
		}
	}

	@Test
	void showingAPageRunsTheEventsOfTheCurrentStates() throws Exception {
		HueBridge bridge = new HueBridge();
		bridge.setAddress("127.0.0.1:9");
		// Light 3 is on, while the grouped light with the same id is never turned on, so the event
		// that asks for it on, roomOn, must not fire.
		HueLight light = new HueLight("3", "Hall spot", "", 1);
		light.setOn(true);
		bridge.addLight(light);
		bridge.addGroupedLight(new HueLight("3", "Living room", "", 2));
		HueSensor sensor = new HueSensor();
		sensor.setId("sensor-1");
		sensor.setHasLightLevel(true);
		// A temperature of 21.5 lies between the bounds 21 and 22 of the warm event.
		sensor.setLightLevel(5000);
		sensor.setTemperature(21.5);
		bridge.addSensor(sensor);
		// Only this bridge is listed, so no bridge left by another test changes the states.
		HueManager.bridges.clear();
		HueManager.bridges.add(bridge);
		// Both Values are On, so the events asking for kO 1 match and the one asking for kO 2 does
		// not.
		VariableRegistry.getInstance().set("com.melnolor.obslive.media-request-video", "On");
		VariableRegistry.getInstance().set("com.melnolor.obslive.media-request-show-on-stream", "On");

		PageManager.getInstance().createPage("States", new File(ActionDefaults.getPagesFolder() + "States.tml"));
		Page page = PageManager.getInstance().getPage("/States.tml");
		page.setButton(0, 0, onEvent("{\"KEY_TYPE\":\"STREAM_ELEMENTS_ON_MEDIA_REQUEST_VIDEO_EVENT\",\"kO\":1}", "videoOn"));
		page.setButton(1, 0, onEvent("{\"KEY_TYPE\":\"STREAM_ELEMENTS_ON_MEDIA_REQUEST_VIDEO_EVENT\",\"kO\":2}", "videoOff"));
		page.setButton(2, 0, onEvent("{\"KEY_TYPE\":\"STREAM_ELEMENTS_ON_MEDIA_REQUEST_WIDGET_EVENT\",\"kO\":1}", "widgetOn"));
		page.setButton(0, 1, onEvent("{\"KEY_TYPE\":\"HUE_EVENT_ON_OFF\",\"kSOi\":\"3\",\"kST\":1,\"ksta\":1}", "lightOn"));
		page.setButton(1, 1, onEvent("{\"KEY_TYPE\":\"HUE_EVENT_ON_OFF\",\"kSOi\":\"3\",\"kST\":2,\"ksta\":1}", "roomOn"));
		page.setButton(2, 1, onEvent("{\"KEY_TYPE\":\"HUE_EVENT_SENSOR_TEMPERATURE\",\"kSOi\":\"sensor-1\",\"kBl\":\"21\",\"kBu\":\"22\"}", "warm"));
		page.save();

		// Ticks may arrive on other threads, hence a list that is safe to add to concurrently.
		List<String> ticks = new CopyOnWriteArrayList<>();
		EventBus.Listener listener = t -> {
			if (t instanceof Event2 e && TimerTickEvent.TYPE.equals(e.getType())) ticks.add((String) e.getValue("id"));
		};
		EventBus.getInstance().register(listener);
		try (TestPhone phone = new TestPhone("states-1")) {
			assertNotNull(phone.next("loadPage"));
			phone.send(request("/States.tml"));
			assertNotNull(phone.next("loadPage"));
			// Leaves time for the matching events to start their timers and for each timer to
			// tick.
			Thread.sleep(600);
		} finally {
			// Unregistered in finally, so the listener does not outlive the test even when an
			// assertion fails.
			EventBus.getInstance().unregister(listener);
		}
		// Ticks go into a TreeSet before comparing, so their order does not matter; videoOff and
		// roomOn must be missing.
		assertEquals(Set.of("videoOn", "widgetOn", "lightOn", "warm"), new TreeSet<>(ticks));
	}
}
