/*
 * Base for the Twitch action types, adding an ElementFilter field that getElementFilter returns.
 */
package app.integrations.twitch.action;

import app.core.actions.base.ActionBase;
import app.gui.values.model.ElementFilter;

public class TwitchActionBase extends ActionBase {
	private ElementFilter elementFilter;

	public ElementFilter getElementFilter() {
		return elementFilter;
	}
}
