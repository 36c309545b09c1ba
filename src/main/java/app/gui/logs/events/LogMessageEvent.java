package app.gui.logs.events;

/**
 * Posted on EventBusHolder's bus after the log file was cleared.
 */
public final class LogMessageEvent {
}
