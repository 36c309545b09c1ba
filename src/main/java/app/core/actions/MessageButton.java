package app.core.actions;

/**
 * A dialog button: its text and what it does.
 */
public final class MessageButton {

	private final String text;
	private final Runnable action;

	public MessageButton(String text, Runnable action) {
		this.text = text;
		this.action = action;
	}

	public String getText() {
		return text;
	}

	public void run() {
		if (action != null) {
			action.run();
		}
	}
}
