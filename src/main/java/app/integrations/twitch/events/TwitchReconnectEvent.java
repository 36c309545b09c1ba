package app.integrations.twitch.events;

/**
 * Posted on the event bus when the Twitch token changed: Twitch links should connect again.
 */
public class TwitchReconnectEvent {
}
