package app.integrations.twitch.events;

/**
 * A command code posted on the event bus for the Twitch link ("-999" after a token change).
 */
public class ServerCommand {

	private final String command;

	public ServerCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}
}
