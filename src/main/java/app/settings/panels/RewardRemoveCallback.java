package app.settings.panels;

/**
 * After a reward was removed: shows the Twitch page's reward list again.
 */
final class RewardRemoveCallback extends RewardUpdateCallback {

	RewardRemoveCallback(TwitchSettingsPage page) {
		super(page);
	}
}
