package app.settings.panels;

import app.integrations.twitch.CustomReward;
import app.integrations.twitch.RewardsListener;

import java.util.ArrayList;

import javafx.application.Platform;

/**
 * When the rewards are loaded: shows the Twitch page's reward list again.
 */
final class RewardsStateListener implements RewardsListener {

	private final TwitchSettingsPage page;

	RewardsStateListener(TwitchSettingsPage page) {
		this.page = page;
	}

	@Override
	public void rewardsLoaded(ArrayList<CustomReward> rewards) {
		Platform.runLater(page::refreshRewards);
	}
}
