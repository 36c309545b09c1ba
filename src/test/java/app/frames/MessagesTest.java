/*
 * Checks that get and format both return an unknown key unchanged, even when format is given an
 * argument.
 */
package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessagesTest {

	@Test
	void aKeyWithNoTextComesBackAsItself() {
		assertEquals("No.such.key_here", Messages.get("No.such.key_here"));
		assertEquals("No.such.key_here", Messages.format("No.such.key_here", 1));
	}
}
