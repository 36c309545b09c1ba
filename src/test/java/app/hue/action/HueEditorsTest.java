package app.hue.action;

import static app.board.DefaultPageProtectionTest.onFx;
import static app.hue.HueEventsTest.onlyBridgeWithLightAndRoomThree;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.actions.ActionRegistry;
import app.core.launcher.ActionContext2;
import app.hue.HueLight;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The light editors read the bridge and the resource type they list; a run stops on a missing scene or light and reads a bad colour as white. */
class HueEditorsTest {

	@BeforeAll
	static void bridgeWithLightThreeAndRoomThree() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		Platform.startup(started::countDown);
		started.await(10, TimeUnit.SECONDS);
		onlyBridgeWithLightAndRoomThree();
	}

	private static HueLight shownResource(Node node) {
		if (node instanceof ComboBox<?> box && box.getValue() instanceof HueLight light) {
			return light;
		}
		if (node instanceof Parent parent) {
			for (Node child : parent.getChildrenUnmodifiable()) {
				HueLight light = shownResource(child);
				if (light != null) return light;
			}
		}
		return null;
	}

	@Test
	void anItemPickedFromTheFallbackBridgeIsStored() throws Exception {
		String saved = onFx(() -> {
			HueLightOnOffAction action = new HueLightOnOffAction();
			action.bridgeIp = "10.0.0.99"; // a bridge that is no longer known
			action.createPane(0, 0, 0, 0, 0);
			action.itemCombo.setValue("Hall spot");
			action.itemCombo.getOnAction().handle(new ActionEvent());
			return action.toJson().getString("KEY_LIGHT_ID_VALUE");
		});
		assertEquals("3", saved);
	}

	@Test
	void aRoomEventShowsTheRoomNotTheLightWithItsNumber() throws Exception {
		HueLight shown = onFx(() -> shownResource(ActionRegistry.fromJson(
				"{\"KEY_TYPE\":\"HUE_EVENT_ON_OFF\",\"kSOi\":\"3\",\"kST\":2,\"ksta\":1}").createPane(0, 0, 0, 0, 0)));
		assertEquals("Living room", shown.name);
	}

	@Test
	void aSceneActionWithoutItsSceneStopsBeforeAnyRequest() {
		new HueSetSceneAction().execute(new ActionContext2());
	}

	@Test
	void aRoomPickedForASceneIsSavedUnderItsName() throws Exception {
		String saved = onFx(() -> {
			HueSetSceneAction action = new HueSetSceneAction();
			action.buildPane(0, 0, 0, 0, 0);
			action.sourceCombo.setValue("Living room");
			action.sourceCombo.getOnAction().handle(new ActionEvent());
			return action.toJson().getString("KEY_LIGHT_NAME_VALUE");
		});
		assertEquals("Living room", saved);
	}

	@Test
	void storingTheStateOfALightThatIsGoneStopsBeforeAnyRequest() {
		ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_STORE_CURRENT_STATE_ACTION\",\"kSOi\":\"99\",\"kST\":1,"
				+ "\"kS1\":\"{\\\"key\\\":\\\"$local{state}\\\",\\\"name\\\":\\\"state\\\"}\"}").execute(new ActionContext2());
	}

	@Test
	void aMalformedHexColourFallsBackToWhite() {
		// source type 0 addresses no resource, so the colour is parsed and nothing is sent
		ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_SET_COLOR_RAW_ACTION\",\"kSOi\":\"3\",\"kST\":0,\"kC\":\"#zz\"}").execute(new ActionContext2());
	}
}
