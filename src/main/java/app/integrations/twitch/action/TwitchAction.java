/*
 * Twitch action type that adds nothing to TwitchActionBase's element filter.
 */
package app.integrations.twitch.action;

public class TwitchAction extends TwitchActionBase {
}
