/*
 * Twitch chat action type with no members beyond TwitchActionBase.
 */
package app.integrations.twitch.action;

public class TwitchChatAction extends TwitchActionBase {
}
