package app.core.base.actions;

import app.core.actions.ActionRegistry;
import app.core.actions.base.ActionBase;

/**
 * Rebuilds an action from the key a copy stored (its saved JSON), as a new object.
 */
public final class ActionParser {

	private ActionParser() {
	}

	public static ActionBase parse(String key) {
		return ActionRegistry.fromJson(key);
	}
}
