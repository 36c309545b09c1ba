package app.core.events;

/**
 * Posted on EventBusHolder's bus when the main window is to be shown (tray "Open").
 */
public final class WindowShowEvent {
}
