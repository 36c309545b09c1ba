package app.platform.mac.events;

/**
 * Posted on EventBusHolder's bus before a restart on macOS.
 */
public final class MacRestartEvent {
}
