package app.settings.panels;

import app.integrations.twitch.CustomReward;
import app.integrations.twitch.RewardsListener;

import java.util.ArrayList;

import javafx.application.Platform;

/**
 * When the rewards are loaded (this one and RewardsStateListener do the same): shows the Twitch
 * page's reward list again.
 */
class RewardsRefreshListener implements RewardsListener {

	private final TwitchSettingsPage page;

	RewardsRefreshListener(TwitchSettingsPage page) {
		this.page = page;
	}

	@Override
	public void rewardsLoaded(ArrayList<CustomReward> rewards) {
		Platform.runLater(page::refreshRewards);
	}
}
