package app.core.common;

import app.core.dynamictext.DynamicTextPanel;

/**
 * The states every installation has: the date, time and system placeholders.
 */
public final class CommonStates {

	private CommonStates() {
	}

	public static void registerStates() {
		DynamicTextPanel.registerDynamicTexts();
	}
}
