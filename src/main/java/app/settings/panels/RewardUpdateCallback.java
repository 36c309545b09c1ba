package app.settings.panels;

import app.core.logging.Logger;
import app.integrations.twitch.RewardCallback;

import javafx.application.Platform;

/**
 * After a reward was paused, resumed, enabled or disabled (and, through the subclasses, saved or
 * removed): shows the Twitch page's reward list again.
 */
class RewardUpdateCallback implements RewardCallback {

	private final TwitchSettingsPage page;

	RewardUpdateCallback(TwitchSettingsPage page) {
		this.page = page;
	}

	@Override
	public void done(boolean ok, String message) {
		if (!ok) {
			Logger.getInstance().error("Twitch", message);
		}
		Platform.runLater(page::refreshRewards);
	}
}
