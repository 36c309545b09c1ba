package app.core.events;

/**
 * Posted on EventBusHolder's bus before the program ends or restarts, so running parts can stop.
 */
public final class ShutdownEvent {
}
