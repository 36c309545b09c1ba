package app.core.events;

/**
 * Posted on the event bus when a longer task starts; its text says what runs.
 */
public final class ProgressEvent {

	private final String message;

	public ProgressEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
