package app.modules.display.events;

/**
 * All value events of a page sent to a phone have been posted.
 */
public class ClearEvent {
}
