/*
 * Expands texts holding several placeholder kinds and compares each expanded part with the value
 * the test computes itself.
 */
package app.core.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.launcher.ActionContext2;
import app.core.localstates.LocalStateRegistry;
import app.core.localstates.VariableRegistry;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

/** Issue 6: placeholders in a text expand to live values through StateRegistry.expandVariables. */
class PlaceholderExpansionTest {

	@Test
	void datePatternValueAndLocalsExpand() {
		// Global variables live in the VariableRegistry singleton, so this value stays set for
		// later tests in the same JVM.
		VariableRegistry.getInstance().set("placeholderTestScore", "42");
		ActionContext2 context = new ActionContext2();
		// One local is added through set with its full token as key, the other through put with
		// the key taken from LocalStateRegistry.
		context.set("$local{state01}", "typed");
		context.put(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_COUNTER.key, "3");

		String text = StateRegistry.getInstance().expandVariables(
				"$date_numeric|$DateTimeCustom{yyyy}|$SystemName|${placeholderTestScore}|$local{state01}|$local{TimerIntervalCounter}|[$local{unset}]", context);

		// The separator is escaped because split takes a regular expression. The unset local
		// expands to nothing, which leaves "[]".
		String[] parts = text.split("\\|");
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), parts[0]);
		assertEquals(String.valueOf(LocalDate.now().getYear()), parts[1]);
		assertEquals(System.getProperty("os.name"), parts[2]);
		assertEquals("42", parts[3]);
		assertEquals("typed", parts[4]);
		assertEquals("3", parts[5]);
		assertEquals("[]", parts[6]);
	}

	@Test
	void customTimePatternAndBrokenPattern() {
		String hour = LocalTime.now().format(DateTimeFormatter.ofPattern("HH"));
		String expanded = StateRegistry.getInstance().expandVariables("$DateTimeCustom{HH}", null);
		// Any two digits are accepted because the hour can change between computing it and
		// expanding the token.
		assertTrue(expanded.equals(hour) || expanded.matches("\\d\\d"), expanded);
		// A token without its closing brace is left as typed.
		assertEquals("at $DateTimeCustom{HH", StateRegistry.getInstance().expandVariables("at $DateTimeCustom{HH", null));
	}
}
