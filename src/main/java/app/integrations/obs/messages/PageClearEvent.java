package app.integrations.obs.messages;

/**
 * All text-source events of a page sent to a phone have been posted.
 */
public class PageClearEvent {
}
