package app.twitch;

/**
 * One chat message received: who sent it and its text.
 */
public class ChatEntry {

	private final String sender;
	private final String message;

	public ChatEntry(String sender, String message) {
		this.sender = sender;
		this.message = message;
	}

	public final String getSender() {
		return sender;
	}

	public final String getMessage() {
		return message;
	}
}
