package app.plugins.values;

import app.core.launcher.ExecutionContext;

/**
 * An action of a premade control that takes the user values chosen when the control was dropped.
 */
public interface UserValueAction {
	void applyUserValues(ExecutionContext context);

	void setState(int state);
}
