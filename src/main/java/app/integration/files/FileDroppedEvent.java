package app.integration.files;

/**
 * Asks the services for the information (name, icon) of a file dropped on the board.
 */
public final class FileDroppedEvent {
	private final String path;

	public FileDroppedEvent(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
