package app.settings.panels;

/**
 * When the rewards are loaded: shows the Twitch page's reward list again.
 */
final class RewardsStateListener extends RewardsRefreshListener {

	RewardsStateListener(TwitchSettingsPage page) {
		super(page);
	}
}
