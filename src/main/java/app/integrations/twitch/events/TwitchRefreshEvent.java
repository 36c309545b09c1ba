package app.integrations.twitch.events;

/**
 * Posted on the event bus when what is shown of Twitch should be loaded again.
 */
public class TwitchRefreshEvent {
}
