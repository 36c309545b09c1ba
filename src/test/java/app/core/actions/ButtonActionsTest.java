/*
 * Runs saved button actions exactly as a press would: each test writes action JSON, builds a
 * button from it, and runs an ActionThread over the button's actions on the test thread. The
 * outcome is read from the ActionContext2 local values that the actions wrote. A test phone
 * connects once before all tests, because the Value actions refuse to run until some phone has
 * connected. The static helpers action, local, press and getValue are shared with the other action
 * test classes.
 */
package app.core.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.connection.ConnectionManager;
import app.core.connection.TestPhone;
import app.core.launcher.ActionContext2;
import app.core.launcher.ButtonList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs of issue 3: a button's saved actions run by ActionThread as a press runs them. */
class ButtonActionsTest {

	/**
	 * Kept open across all tests and closed in disconnect, so the connected state lasts for the
	 * whole class.
	 */
	private static TestPhone phone;

	/** The Value actions run once a phone has connected (the free version's rule). */
	@BeforeAll
	static void connectAPhone() throws Exception {
		phone = new TestPhone("actions-phone");
		// Waiting for the first loadPage makes sure the handshake has finished before
		// hasEverConnected is checked.
		phone.next("loadPage");
		assertTrue(ConnectionManager.getInstance().hasEverConnected());
	}

	@AfterAll
	static void disconnect() throws Exception {
		phone.close();
	}

	/**
	 * keyValues alternates key and value, so ("kJ", "{}", "kP", "a") adds two entries; an odd
	 * count fails with an index error on the last key.
	 */
	static JSONObject action(String type, Object... keyValues) {
		JSONObject o = new JSONObject().put("KEY_TYPE", type);
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	/**
	 * Builds the Value reference an action writes into; a key of the form $local{name} stores the
	 * result in the run's context rather than in a global Value.
	 */
	static String local(String name) {
		return new JSONObject().put("key", "$local{" + name + "}").put("name", name).toString();
	}

	/** The button saved with these actions, read back and pressed; the run's local values. */
	static ActionContext2 press(JSONObject... actions) {
		// The button is written to JSON and read back first, so the actions run in their saved
		// form.
		ButtonList button = ButtonList.fromJson(new JSONObject().put("actions", new JSONArray(actions)).toString());
		ActionContext2 context = new ActionContext2();
		// run is called directly rather than start, so every action has finished, timer waits
		// included, when press returns the context.
		new ActionThread(button.getActions(), new ArrayList<Class>(), "/Test.tml", "0,0", button.getLabel(), context, null, "/Test.tml").run();
		return context;
	}

	static JSONObject getValue(String json, String path, String into) {
		// Reads one value at the path kP from the JSON kJ into the local named into; "none" is the
		// text stored when the path gives nothing.
		return action("JSON_GET_VALUE_ACTION", "kJ", json, "kP", path, "kV", local(into), "kN", 1, "kD", "none");
	}

	@Test
	void jsonGetValueAndArraySize() throws Exception {
		// Path "a, 1, b" reaches a[1].b, which is 7; path "1" on [10,20] gives 20; an empty JSON
		// text or a missing path stores the "none" default; array sizes are 3 and 2.
		ActionContext2 c = press(getValue("{\"a\":[{\"b\":5},{\"b\":7}]}", "a, 1, b", "v1"), getValue("[10,20]", "1", "v2"),
				getValue("", "a", "empty"), getValue("{\"a\":1}", "x, y", "missing"),
				action("JSON_GET_ARRAY_SIZE_ACTION", "kJ", "{\"a\":[1,2,3]}", "kP", "a", "kV", local("size"), "kN", 0),
				action("JSON_GET_ARRAY_SIZE_ACTION", "kJ", "{\"2024\":[1,2]}", "kP", "2024", "kV", local("digits"), "kN", 0));
		assertEquals("7", c.get("$local{v1}"));
		assertEquals("20", c.get("$local{v2}"));
		assertEquals("none", c.get("$local{empty}"));
		assertEquals("none", c.get("$local{missing}"));
		assertEquals("3", c.get("$local{size}"));
		// The key "2024" is made only of digits but is still read as an object key, which gives
		// the array [1,2] of size 2.
		assertEquals("2", c.get("$local{digits}"));
	}

	@Test
	void jsonPutAndRemove() throws Exception {
		// With kT 0 the input is stored as the string "x", and with kT 1 as the number 5 or 1, as
		// the expected JSON shows; "[]" as the last path part appends to an array.
		ActionContext2 c = press(
				action("JSON_PUT_VALUE_ACTION", "kJ", "{\"a\":{}}", "kP", "a, b, 2", "kI", "x", "kV", local("p1"), "kT", 0),
				action("JSON_PUT_VALUE_ACTION", "kJ", "{\"l\":[1]}", "kP", "l, []", "kI", "5", "kV", local("p2"), "kT", 1),
				action("JSON_REMOVE_VALUE_ACTION", "kJ", "{\"a\":1,\"b\":[1,2]}", "kP", "b, 0", "kV", local("r1")),
				action("JSON_REMOVE_VALUE_ACTION", "kJ", "{\"a\":1}", "kP", "zz", "kV", local("r2")),
				// an append under a missing key makes an array; a key of digits names an object's entry
				action("JSON_PUT_VALUE_ACTION", "kJ", "", "kP", "a, []", "kI", "5", "kV", local("p3"), "kT", 1),
				action("JSON_PUT_VALUE_ACTION", "kJ", "{\"y\":{}}", "kP", "y, 2024", "kI", "1", "kV", local("p4"), "kT", 1),
				action("JSON_REMOVE_VALUE_ACTION", "kJ", "{\"y\":{\"2024\":1,\"2025\":2}}", "kP", "y, 2024", "kV", local("r3")));
		// The index 2 under the missing key b builds an array, filling the two earlier slots with
		// null before "x".
		assertEquals("{\"a\":{\"b\":[null,null,\"x\"]}}", c.get("$local{p1}"));
		assertEquals("{\"l\":[1,5]}", c.get("$local{p2}"));
		assertEquals("{\"a\":1,\"b\":[2]}", c.get("$local{r1}"));
		// Removing the missing key zz writes no local at all, so the local stays null.
		assertNull(c.get("$local{r2}"));
		assertEquals("{\"a\":[5]}", c.get("$local{p3}"));
		assertEquals("{\"y\":{\"2024\":1}}", c.get("$local{p4}"));
		assertEquals("{\"y\":{\"2025\":2}}", c.get("$local{r3}"));
	}

	@Test
	void secondsToTimeAndDateTimeConvert() throws Exception {
		// kF selects the output form: 0 gives the clock form, 1 words and 2 decimal minutes, as
		// the expected values below show.
		ActionContext2 c = press(
				action("SECONDS_TO_TIME_ACTION", "kS", "90061", "kF", 0, "kV", local("clock")),
				action("SECONDS_TO_TIME_ACTION", "kS", "3661", "kF", 1, "kV", local("written")),
				action("SECONDS_TO_TIME_ACTION", "kS", "0.5", "kF", 1, "kV", local("zero")),
				action("SECONDS_TO_TIME_ACTION", "kS", "90", "kF", 2, "kV", local("minutes")),
				action("SECONDS_TO_TIME_ACTION", "kS", "abc", "kF", 0, "kV", local("bad")),
				action("DATE_TIME_CONVERT_ACTION", "kI", "2024-03-05 14:07", "kIF", "yyyy-MM-dd HH:mm", "kIL", "en-US", "kIT", "UTC",
						"kOF", "dd.MM.yyyy HH:mm", "kOL", "de-DE", "kOT", "Europe/Berlin", "kV", local("date")),
				action("DATE_TIME_CONVERT_ACTION", "kI", "nodate", "kIF", "yyyy-MM-dd", "kIL", "en-US", "kIT", "UTC",
						"kOF", "dd.MM.yyyy", "kOL", "en-US", "kOT", "UTC", "kV", local("baddate")));
		// 90061 seconds is 86400 (one day) plus 3661, and 3661 is 1 hour, 1 minute and 1 second,
		// which gives 1d 01:01:01.
		assertEquals("1d 01:01:01", c.get("$local{clock}"));
		assertEquals("1 hour, 1 minute, 1 second", c.get("$local{written}"));
		// 0.5 seconds has no whole second, so the words form says 0 seconds; 90 seconds is 1.5
		// minutes.
		assertEquals("0 seconds", c.get("$local{zero}"));
		assertEquals("1.5", c.get("$local{minutes}"));
		// Input that is not a number, like input that does not fit the input date pattern, leaves
		// its local unset instead of storing an error text.
		assertNull(c.get("$local{bad}"));
		// 14:07 in UTC on 5 March is 15:07 in Berlin, which is one hour ahead of UTC at that date,
		// and the time is written in the German pattern.
		assertEquals("05.03.2024 15:07", c.get("$local{date}"));
		assertNull(c.get("$local{baddate}"));
	}

	private static JSONObject line(String value, int compare, String expected, int logic) {
		// The same Value name goes into kS, kSL and kSP, so the line names the same Value
		// whichever of these fields the action reads; kLO joins this line to the next line.
		return new JSONObject().put("kS", value).put("kSL", value).put("kSP", value).put("kC", compare).put("kV", expected).put("kLO", logic);
	}

	private static String branch(JSONObject first, JSONObject second) throws Exception {
		// The if branch and the else branch both write the local branch, with "true" or "false",
		// so its final value shows which branch ran; the action after END_IF must run either way.
		ActionContext2 c = press(action("EXTENDED_IF_STATEMENT", "kL", new JSONArray().put(first).put(second)),
				getValue("{\"r\":\"true\"}", "r", "branch"),
				action("ELSE_STATEMENT"),
				getValue("{\"r\":\"false\"}", "r", "branch"),
				action("END_IF_STATEMENT"),
				getValue("{\"r\":\"yes\"}", "r", "after"));
		assertEquals("yes", c.get("$local{after}"));
		return c.get("$local{branch}");
	}

	@Test
	void extendedIfRunsTheBranchOfItsLines() throws Exception {
		app.core.localstates.VariableRegistry.getInstance().set("ifX", "5");
		app.core.localstates.VariableRegistry.getInstance().set("ifY", "hello");
		// With ifX set to 5, compare 0 holds against "5" and fails against "6"; compare 4 holds
		// for "ell" in "hello". kLO 1 on the first line needs both lines to hold, and kLO 2 needs
		// either one.
		assertEquals("true", branch(line("ifX", 0, "5", 1), line("ifY", 4, "ell", 0)));   // AND, both true
		assertEquals("false", branch(line("ifX", 0, "6", 1), line("ifY", 4, "ell", 0)));  // AND, one false
		assertEquals("true", branch(line("ifX", 0, "6", 2), line("ifY", 4, "ell", 0)));   // OR, one true
		assertEquals("false", branch(line("ifX", 2, "7", 2), line("ifY", 6, "z", 0)));    // OR, both false
		// The same check against a Value stored as a number rather than text must still match "5".
		app.core.localstates.VariableRegistry.getInstance().setNumber("ifN", 5, false);
		assertEquals("true", branch(line("ifN", 0, "5", 1), line("ifY", 4, "ell", 0)));   // a number value
	}

	@Test
	void waitForTimerHoldsTheRun() {
		long start = System.currentTimeMillis();
		// The first timer holds the run for one second; the second has the value "x", which must
		// not add a wait long enough to break the upper bound.
		ActionContext2 c = press(action("TIMER_ACTION", "KEY_TIMER_VALUE", "1", "TT", 1, "kTS", 1),
				action("TIMER_ACTION", "KEY_TIMER_VALUE", "x", "TT", 0, "kTS", 1));
		assertTrue(System.currentTimeMillis() - start >= 1000);
		// The upper bound of three seconds catches a timer that waits far longer than asked.
		assertTrue(System.currentTimeMillis() - start < 3000);
	}
}
