/*
 * Tests the phone link as a phone uses it, through TestPhone. The tests cover the handshake and
 * the default page it loads, a press that runs a button, a reader that stops on a failing stream,
 * a deeplink sent in the hello, and the page limit of the free version. The first test needs to
 * run while no phone has connected yet, and it connects the first one. Each other test opens its
 * own phone in try-with-resources, so the connection is closed even if an assertion fails.
 */
package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.config.ActionDefaults;
import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.localstates.VariableRegistry;
import app.core.pages.PageManager;
import app.core.utilities.Pref;
import app.desktop.SettingsCrypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The phone link as a phone uses it: the handshake, pages, a press, and the free version's page limit. */
class PhoneLinkTest {

	/**
	 * The same getPage request a phone sends, with the page path as pageId.
	 */
	private static JSONObject page(String path) {
		return new JSONObject().put("cmd", "getPage").put("data", new JSONObject().put("pageId", path));
	}

	@Test
	void aPhoneConnectsGetsTheDefaultPageAndAPressRunsTheButton() throws Exception {
		Page main = PageManager.getInstance().getMainPage();
		// The put action writes a global Value, phonePress, whose appearance shows that the press
		// ran.
		JSONObject put = new JSONObject().put("KEY_TYPE", "JSON_PUT_VALUE_ACTION").put("kJ", "{}").put("kP", "pressed")
				.put("kI", "yes").put("kT", 0).put("kV", new JSONObject().put("key", "phonePress").put("name", "phonePress").toString());
		main.setButton(3, 1, ButtonList.fromJson(new JSONObject().put("actions", new JSONArray().put(put))));
		main.save();
		// This only holds when no other test in the same JVM has connected a phone yet.
		assertFalse(ConnectionManager.getInstance().hasEverConnected());

		try (TestPhone phone = new TestPhone("phone-1")) {
			JSONObject loaded = phone.next("loadPage");
			assertNotNull(loaded);
			// The main page's title is "(main)", as the first loadPage shows.
			assertEquals("(main)", loaded.getJSONObject("pageJson").getString("title"));
			assertTrue(ConnectionManager.getInstance().hasEverConnected());
			// The upgrade stays off even once a phone has connected.
			assertFalse(ConnectionManager.getInstance().isFeatureEnabled());
			// The devices data is stored encrypted, so it is decrypted before checking that the
			// phone's code was saved.
			assertTrue(SettingsCrypto.decrypt(Pref.getInstance().getDevicesData()).contains("\"code\":\"phone-1\""));

			phone.send(new JSONObject().put("cmd", "press").put("data", new JSONObject().put("row", 1).put("col", 3)));
			// Polls up to 50 times at 100 ms, about five seconds, for the run to write phonePress.
			for (int i = 0; i < 50 && VariableRegistry.getInstance().getVariable("phonePress") == null; i++) {
				Thread.sleep(100);
			}
			assertEquals("{\"pressed\":\"yes\"}", VariableRegistry.getInstance().getVariable("phonePress").getValue());
		}
	}

	@Test
	void aReaderWhoseStreamKeepsFailingStops() throws Exception {
		// read always throws, so every read the reader tries fails.
		MessageReader reader = new MessageReader(new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("Stream closed");
			}
		}, null);
		reader.start();
		// join waits at most three seconds; a reader that keeps retrying would still be alive.
		reader.join(3000);
		assertFalse(reader.isAlive());
	}

	@Test
	void aDeeplinkInTheHelloOpensItsPage() throws Exception {
		PageManager.getInstance().createPage("Linked", new File(ActionDefaults.getPagesFolder() + "Linked.tml"));
		// The second argument is sent with the hello, so the main page loads first and the linked
		// page follows.
		try (TestPhone phone = new TestPhone("phone-3", page("/Linked.tml").toString())) {
			assertEquals("(main)", phone.next("loadPage").getJSONObject("pageJson").getString("title"));
			assertEquals("Linked", phone.next("loadPage").getJSONObject("pageJson").getString("title"));
		}
	}

	@Test
	void withoutTheUpgradeOnlyOnePageBesidesTheDefaultOneIsSent() throws Exception {
		// Two pages besides the main one; only the first of them may be sent without the upgrade.
		PageManager.getInstance().createPage("First", new File(ActionDefaults.getPagesFolder() + "First.tml"));
		PageManager.getInstance().createPage("Second", new File(ActionDefaults.getPagesFolder() + "Second.tml"));
		try (TestPhone phone = new TestPhone("phone-2")) {
			assertNotNull(phone.next("loadPage"));
			phone.send(page("/First.tml"));
			assertNotNull(phone.next("loadPage"));
			phone.send(page("/Second.tml"));
			// No loadPage within two seconds shows the second page was withheld.
			assertNull(phone.next("loadPage", 2000));
			// The main page is not counted against the limit, so it still loads.
			phone.send(page(PageManager.getMainPagePath()));
			assertNotNull(phone.next("loadPage"));
		}
	}
}
