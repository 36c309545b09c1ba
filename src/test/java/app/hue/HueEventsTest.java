/*
 * Feeds bridge update messages through HueEvent.parse and dispatch, and collects the Event2
 * objects posted on the EventBus while that runs. Then checks which light-event blocks built from
 * JSON match them and what the bridge's lights now hold.
 */
package app.hue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.actions.ActionRegistry;
import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext;
import app.engine.events.generic.Event2;
import app.events.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A bridge change reaches the matching light event block, and light 3 and group 3 stay apart. */
public class HueEventsTest {

	/** A bridge, now the only one, holding light 3 "Hall spot" and room 3 "Living room". */
	public static HueBridge onlyBridgeWithLightAndRoomThree() {
		// The light and the room share id "3", so the tests can tell whether a light event is
		// taken for a group one. Clearing HueManager.bridges first makes this the only bridge, and
		// HueEditorsTest reuses it.
		HueBridge bridge = new HueBridge();
		bridge.setAddress("127.0.0.1:9");
		bridge.addLight(new HueLight("3", "Hall spot", "", 1));
		bridge.addGroupedLight(new HueLight("3", "Living room", "", 2));
		HueManager.bridges.clear();
		HueManager.bridges.add(bridge);
		return bridge;
	}

	private static List<Event2> dispatch(String item) {
		List<Event2> posted = new ArrayList<>();
		EventBus.Listener listener = t -> {
			if (t instanceof Event2) posted.add((Event2) t);
		};
		// The listener is removed as soon as dispatch returns, so only events posted before then
		// are counted.
		EventBus.getInstance().register(listener);
		// The item text goes inside the data array, so a caller can pass several comma-separated
		// items.
		HueEvent.parse(new JSONObject("{\"type\":\"update\",\"data\":[" + item + "]}")).dispatch();
		EventBus.getInstance().unregister(listener);
		return posted;
	}

	private static int match(ActionBase block, Event2 event) {
		// These tests expect 1 for a match and 2 for none.
		return block.matchesTrigger(event, null, 0, 0, new ActionContext(0, 0), null);
	}

	@Test
	void lightThreeAndGroupThreeFireOnlyTheirOwnBlocks() {
		HueBridge bridge = onlyBridgeWithLightAndRoomThree();

		ActionBase lightOn = ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_EVENT_ON_OFF\",\"kSOi\":\"3\",\"kST\":1,\"ksta\":1}");
		ActionBase roomOn = ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_EVENT_ON_OFF\",\"kSOi\":\"3\",\"kST\":2,\"ksta\":1}");
		ActionBase lightOff = ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_EVENT_ON_OFF\",\"kSOi\":\"3\",\"kST\":1,\"ksta\":2}");

		List<Event2> light = dispatch("{\"id\":\"a\",\"id_v1\":\"/lights/3\",\"type\":\"light\",\"on\":{\"on\":true}}");
		assertEquals(1, light.size());
		assertEquals(1, match(lightOn, light.get(0)));
		// The id is the same, but the block with kST 2 does not match a light event, and the one
		// with ksta 2 does not match the light turning on.
		assertEquals(2, match(roomOn, light.get(0)));
		assertEquals(2, match(lightOff, light.get(0)));
		assertTrue(bridge.getLights().get(0).isOn());

		List<Event2> room = dispatch("{\"id\":\"b\",\"id_v1\":\"/groups/3\",\"type\":\"grouped_light\",\"on\":{\"on\":true}}");
		assertEquals(1, room.size());
		assertEquals(2, match(lightOn, room.get(0)));
		assertEquals(1, match(roomOn, room.get(0)));
	}

	@Test
	void aLightSwitchedOnAtALevelPostsBothChanges() {
		HueBridge bridge = onlyBridgeWithLightAndRoomThree();
		// An on change that also carries a dimming level posts two events and stores both the on
		// state and 40.0 on the light.
		List<Event2> posted = dispatch("{\"id\":\"a\",\"id_v1\":\"/lights/3\",\"type\":\"light\",\"on\":{\"on\":true},\"dimming\":{\"brightness\":40.0}}");
		assertEquals(2, posted.size());
		assertTrue(bridge.getLights().get(0).isOn());
		assertEquals(40.0, bridge.getLights().get(0).getBrightness());
	}

	@Test
	void aButtonOfAnUnknownDeviceIsPostedAndTheNextItemStillDispatches() {
		onlyBridgeWithLightAndRoomThree();
		// The owner rid "gone" is on no bridge, yet the button event is still posted with index
		// -1, and the light item after it still gives its event.
		List<Event2> posted = dispatch("{\"id\":\"b1\",\"type\":\"button\",\"owner\":{\"rid\":\"gone\"},"
				+ "\"button\":{\"button_report\":{\"event\":\"initial_press\"}}},"
				+ "{\"id\":\"a\",\"id_v1\":\"/lights/3\",\"type\":\"light\",\"on\":{\"on\":true}}");
		assertEquals(2, posted.size());
		assertEquals(-1, posted.get(0).getField("buttonIndex"));
		assertEquals("gone", posted.get(0).getField("deviceId"));
	}

	@Test
	void anUnreachableBridgeIsReportedWithoutThrowing() {
		HueBridge bridge = new HueBridge();
		bridge.setAddress("127.0.0.1:1");
		bridge.setApplicationKey("none");
		// Loading from an address that gives no answer must return without throwing and leave
		// sensors and devices empty.
		HueManager2.loadResources(bridge);
		assertEquals(0, bridge.getSensors().size());
		assertEquals(0, bridge.getDevices().size());
	}
}
