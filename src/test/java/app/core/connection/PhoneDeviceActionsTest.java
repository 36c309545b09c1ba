/*
 * Drives the phone side of the link with a TestPhone that stays connected for the whole class.
 * press stores actions on a button of the main page and sends a press command from the phone.
 * command reads deviceCommand messages until one has the wanted msgType, and value waits for a
 * Value to appear in the registry. Between them the tests cover a device command with its
 * argument, a popup answer fed back into the run, an audio file pulled in chunks, and a ping that
 * stores the battery level.
 */
package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.localstates.VariableRegistry;
import app.core.pages.PageManager;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What a button sends to the phone, and what the phone sends back, as the phone sees it. */
class PhoneDeviceActionsTest {

	/**
	 * Also used as kDAC in the actions, which names this phone as the target of the device action.
	 */
	private static final String SESSION = "device-phone";
	private static TestPhone phone;

	@BeforeAll
	static void connect() throws Exception {
		phone = new TestPhone(SESSION);
		assertNotNull(phone.next("loadPage"));
	}

	@AfterAll
	static void disconnect() throws Exception {
		phone.close();
	}

	/** Puts the actions on a button of the shown page and presses it from the phone. */
	private static void press(int col, JSONObject... actions) throws Exception {
		// Each test uses its own column of row 1, so the buttons do not overwrite each other.
		Page main = PageManager.getInstance().getMainPage();
		main.setButton(col, 1, ButtonList.fromJson(new JSONObject().put("actions", new JSONArray(actions))));
		// The page is saved before the press is sent, so the press finds the new actions.
		main.save();
		phone.send(new JSONObject().put("cmd", "press").put("data", new JSONObject().put("row", 1).put("col", col)));
	}

	private static JSONObject command(String event) throws Exception {
		// Messages of other msgTypes are skipped; the loop ends with null when next returns null.
		for (JSONObject message; (message = phone.next("deviceCommand")) != null;) {
			if (event.equals(message.getString("msgType"))) {
				return message;
			}
		}
		return null;
	}

	private static String value(String name) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, before reading the value, since the
		// run happens on another thread.
		for (int i = 0; i < 100 && VariableRegistry.getInstance().getVariable(name) == null; i++) {
			Thread.sleep(100);
		}
		// If the Value never appears, getVariable returns null here and the call throws.
		return String.valueOf(VariableRegistry.getInstance().getVariable(name).getValue());
	}

	@Test
	void aDeviceActionReachesThePhoneWithItsArgument() throws Exception {
		press(0, new JSONObject().put("KEY_TYPE", "MOBILE_ACTION_SET_BRIGHTNESS").put("kB", "55").put("kDAC", SESSION));
		// The brightness given as the text "55" reaches the phone as the number 55.
		assertEquals(55, command("setBrightness").getJSONArray("arguments").getInt(0));
	}

	@Test
	void thePopupAnswerComesBackIntoTheRunsLocalValues() throws Exception {
		// The input is built from the popup's local status and value, so the stored JSON shows
		// what came back from the phone.
		JSONObject store = new JSONObject().put("KEY_TYPE", "JSON_PUT_VALUE_ACTION").put("kJ", "{}").put("kP", "answer")
				.put("kI", "$local{mobilePopupResultStatus} $local{mobilePopupResultValue}").put("kT", 0)
				.put("kV", new JSONObject().put("key", "popupAnswer").put("name", "popupAnswer").toString());
		// The store action comes after the popup, so it runs only once the popup answer has been
		// filled in.
		press(1, new JSONObject().put("KEY_TYPE", "MOBILE_ACTION_POPUP_YES_NO").put("kTi", "Sure?").put("kM", "Go on")
				.put("kTIS", "5").put("kDAC", SESSION), store);
		JSONArray popup = command("getYesNo").getJSONArray("arguments");
		// The answer must carry the request id the phone received, the third argument of getYesNo.
		phone.send(new JSONObject().put("type", "mobileDialogResult").put("requestId", popup.getString(2))
				.put("status", "submitted").put("value", "yes"));
		// "submitted" and "yes" joined by the space of the input give "submitted yes".
		assertEquals("{\"answer\":\"submitted yes\"}", value("popupAnswer"));
	}

	@Test
	void anAudioFileIsOfferedAndPulledWholeInChunks() throws Exception {
		byte[] sound = new byte[300_000];
		// A fixed seed makes the 300,000 bytes the same on every run.
		new Random(7).nextBytes(sound);
		Path file = Files.createTempFile("sound", ".mp3");
		Files.write(file, sound);
		press(2, new JSONObject().put("KEY_TYPE", "MOBILE_ACTION_PLAY_AUDIO").put("kF", file.toString()).put("kDAC", SESSION));

		// The phone gets a key for the file rather than its bytes, and asks for the bytes with
		// that key.
		String key = command("playAudioFile").getJSONArray("arguments").getString(0);
		phone.send(new JSONObject().put("type", "requestAudioFile").put("fileName", key));
		int chunks = command("audioFileStart").getJSONArray("arguments").getJSONObject(0).getInt("totalChunks");
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Chunks must arrive in order, with indexes starting at 0, and their decoded bytes are
		// joined in that order.
		for (int i = 0; i < chunks; i++) {
			JSONObject chunk = command("audioFileChunk").getJSONArray("arguments").getJSONObject(0);
			assertEquals(i, chunk.getInt("chunkIndex"));
			received.write(Base64.getDecoder().decode(chunk.getString("data")));
		}
		// 300,000 bytes in three chunks means each chunk carries between 100,000 and 149,999
		// bytes.
		assertEquals(3, chunks);
		assertArrayEquals(sound, received.toByteArray());
	}

	@Test
	void aPingIsAnsweredAndItsBatteryLevelStored() throws Exception {
		phone.send(new JSONObject().put("type", "ping").put("battery", 57));
		assertNotNull(phone.next("pong"));
		// The battery level is stored under a name made from the phone's session, as text.
		assertEquals("57", value("batteryLevel_" + SESSION));
	}
}
