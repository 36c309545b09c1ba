package app.settings.panels;

/**
 * After the edit dialog created or changed a reward: shows the Twitch page's reward list again.
 */
final class RewardSaveCallback extends RewardUpdateCallback {

	RewardSaveCallback(TwitchSettingsPage page) {
		super(page);
	}
}
