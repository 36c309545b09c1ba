package app.service.messages;

/**
 * The services' answer to a FileInfoRequest: JSON text with the file's "icon" (base64) and name.
 */
public final class FileInfoMessage {

	private final String payload;

	public FileInfoMessage(String payload) {
		this.payload = payload;
	}

	public String getPayload() {
		return payload;
	}
}
