package app.core.events;

/**
 * Posted on EventBusHolder's bus when the program is to end (tray "Exit"), after ShutdownEvent.
 */
public final class ExitEvent {
}
