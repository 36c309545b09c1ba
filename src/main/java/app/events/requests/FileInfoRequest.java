package app.events.requests;

/**
 * Asks the services, over EventBusHolder's bus, for the information (name, icon) of a file; the
 * answer comes back as a FileInfoMessage. Only the Windows services answer it.
 */
public final class FileInfoRequest {

	private final String path;

	public FileInfoRequest(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
