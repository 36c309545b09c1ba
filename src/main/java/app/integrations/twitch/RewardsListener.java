package app.integrations.twitch;

import java.util.ArrayList;

/**
 * Gets the rewards once they are loaded; null when they could not be loaded.
 */
public interface RewardsListener {

	void rewardsLoaded(ArrayList<CustomReward> rewards);
}
