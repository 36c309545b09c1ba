package app.core.premade;

import app.core.launcher.ExecutionContext;

/**
 * What the user chose in the user-values dialog: each placeholder with its value, and whether a
 * countdown timer of the control stays on.
 */
public final class UserValueContext extends ExecutionContext {
	private final boolean countdownEnabled;

	public UserValueContext(boolean countdownEnabled) {
		this.countdownEnabled = countdownEnabled;
	}

	public UserValueContext getOptions() {
		return this;
	}

	public boolean isCountdownEnabled() {
		return countdownEnabled;
	}
}
