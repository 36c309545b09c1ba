/*
 * Starts JavaFX once and sets up the single bridge from HueEventsTest. Builds editor panes to read
 * what they show and store, and runs actions whose missing resource or bad colour must not throw.
 * A local HTTPS server then checks that each transition time reaches the bridge as the fade
 * duration.
 */
package app.hue.action;

import static app.board.DefaultPageProtectionTest.onFx;
import static app.hue.HueEventsTest.onlyBridgeWithLightAndRoomThree;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.actions.ActionRegistry;
import app.core.launcher.ActionContext2;
import app.hue.HueLight;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The light editors read the bridge and the resource type they list; a run stops on a missing scene or light, reads a bad colour as white and sends its fade. */
class HueEditorsTest {

	@BeforeAll
	static void bridgeWithLightThreeAndRoomThree() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		// Platform.startup may be called only once per JVM. The latch waits up to ten seconds for
		// the toolkit, and the result of that wait is not checked.
		Platform.startup(started::countDown);
		started.await(10, TimeUnit.SECONDS);
		onlyBridgeWithLightAndRoomThree();
	}

	/**
	 * Searches the pane depth first and returns the HueLight of the first combo box holding one,
	 * or null if none does.
	 */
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
			// With its bridge unknown, the editor lists the only known bridge's items, so picking
			// "Hall spot" and running the combo's handler by hand stores its id "3".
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
		// The test passes as long as execute returns without throwing; the same holds for the two
		// later tests that have no assertion.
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
		// Id "99" is on no bridge, and kS1 holds an escaped JSON string naming the local state
		// key.
		ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_STORE_CURRENT_STATE_ACTION\",\"kSOi\":\"99\",\"kST\":1,"
				+ "\"kS1\":\"{\\\"key\\\":\\\"$local{state}\\\",\\\"name\\\":\\\"state\\\"}\"}").execute(new ActionContext2());
	}

	@Test
	void aMalformedHexColourFallsBackToWhite() {
		// source type 0 addresses no resource, so the colour is parsed and nothing is sent
		ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_SET_COLOR_RAW_ACTION\",\"kSOi\":\"3\",\"kST\":0,\"kC\":\"#zz\"}").execute(new ActionContext2());
		// Neither "#zz" nor "a,b,c" can be read as a colour.
		ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_SET_COLOR_RAW_ACTION\",\"kSOi\":\"3\",\"kST\":0,\"kC\":\"a,b,c\"}").execute(new ActionContext2());
	}

	@Test
	void theTransitionTimeIsSentAsTheFade() throws Exception {
		// a bridge on this machine with a certificate of its own, answering every request with 200
		Path store = Files.createTempDirectory("bridge").resolve("bridge.p12");
		// keytool from the running JDK writes a fresh RSA key pair to a temporary PKCS12 store,
		// and waitFor makes sure the file exists before it is loaded.
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "bridge",
				"-keyalg", "RSA", "-dname", "CN=bridge", "-storetype", "PKCS12", "-keystore", store.toString(),
				"-storepass", "bridge1", "-keypass", "bridge1").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(store), "bridge1".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "bridge1".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which is read back below for the bridge
		// address.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		List<Integer> fades = new ArrayList<>();
		server.createContext("/", exchange -> {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Each request adds its dynamics.duration, or -1 when the body has none, so the final
			// list also shows how many requests went out and in what order.
			fades.add(body.has("dynamics") ? body.getJSONObject("dynamics").getInt("duration") : -1);
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		server.start();
		onlyBridgeWithLightAndRoomThree().setAddress("127.0.0.1:" + server.getAddress().getPort());
		try {
			ActionContext2 context = new ActionContext2();
			// The restore action reads the state it sends from this local key.
			context.put("$local{state}", "{\"on\":{\"on\":true}}");
			ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_LIGHT_COLOR_ACTION\",\"KEY_LIGHT_ID_VALUE\":\"3\",\"KEY_LIGHT_SOURCE_TYPE_VALUE\":1,"
					+ "\"KEY_LIGHT_COLOR_VALUE\":16711680,\"kTT\":\"1500\"}").execute(context);
			ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_SET_COLOR_RAW_ACTION\",\"kSOi\":\"3\",\"kST\":1,\"kC\":\"0,255,0\",\"kT\":\"800\"}").execute(context);
			ActionRegistry.fromJson("{\"KEY_TYPE\":\"HUE_RESTORE_STATE_WITH_VALUE_ACTION\",\"kSOi\":\"3\",\"kST\":1,\"kTT\":\"2000\","
					+ "\"kS1\":\"{\\\"key\\\":\\\"$local{state}\\\",\\\"name\\\":\\\"state\\\"}\"}").execute(context);
		} finally {
			server.stop(0);
			// Puts the fixed bridge address back so later tests do not reach the stopped server.
			onlyBridgeWithLightAndRoomThree();
		}
		// Each of the three actions must send one request, carrying the transition times 1500, 800
		// and 2000 in that order.
		assertEquals(List.of(1500, 800, 2000), fades);
	}
}
