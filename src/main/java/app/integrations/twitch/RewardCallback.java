package app.integrations.twitch;

/**
 * Told when a reward was created, changed or removed (ok), or not (the API's message).
 */
public interface RewardCallback {

	void done(boolean ok, String message);
}
