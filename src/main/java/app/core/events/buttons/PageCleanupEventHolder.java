package app.core.events.buttons;

/**
 * All button events of a page sent to a phone have been posted.
 */
public class PageCleanupEventHolder {
}
