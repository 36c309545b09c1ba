/*
 * Checks that the actions which write Values refuse while no phone has ever connected: get value,
 * seconds to time and put value each leave their local unset. The test's first assertion only
 * holds when no earlier test in the same JVM has connected a phone, because hasEverConnected is
 * read from the shared ConnectionManager instance.
 */
package app.core.actions;

import static app.core.actions.ButtonActionsTest.action;
import static app.core.actions.ButtonActionsTest.getValue;
import static app.core.actions.ButtonActionsTest.local;
import static app.core.actions.ButtonActionsTest.press;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.core.connection.ConnectionManager;
import app.core.launcher.ActionContext2;

import org.junit.jupiter.api.Test;

/** The free version's rule: the actions using Values refuse until a phone has connected. */
class ValueActionsGateTest {

	@Test
	void valueActionsRefuseWhileNoPhoneHasConnected() {
		assertFalse(ConnectionManager.getInstance().hasEverConnected());
		// The same action JSON as in ButtonActionsTest, which does store results once a phone has
		// connected.
		ActionContext2 c = press(getValue("{\"a\":1}", "a", "v"), action("SECONDS_TO_TIME_ACTION", "kS", "60", "kF", 0, "kV", local("t")),
				action("JSON_PUT_VALUE_ACTION", "kJ", "{}", "kP", "a", "kI", "x", "kV", local("p"), "kT", 0));
		assertNull(c.get("$local{v}"));
		assertNull(c.get("$local{t}"));
		assertNull(c.get("$local{p}"));
	}
}
