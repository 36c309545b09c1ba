/*
 * Twitch poll action type, inheriting everything from TwitchActionBase.
 */
package app.integrations.twitch.action;

public class TwitchPollAction extends TwitchActionBase {
}
