package app.core.events;

/**
 * Posted on the event bus when the task of the last ProgressEvent is done.
 */
public final class ProgressDoneEvent {
}
