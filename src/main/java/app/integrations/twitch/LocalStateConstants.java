package app.integrations.twitch;

/**
 * The local values the Twitch actions give the rest of a button's run.
 */
public final class LocalStateConstants {

	private LocalStateConstants() {
	}

	public static final class ChatState {

		private ChatState() {
		}

		/** The id of the message the pinned-message action sent and pinned: "$local{TwitchPinnedMessageId}". */
		public static final String PINNED_MESSAGE_ID = "TwitchPinnedMessageId";
	}
}
