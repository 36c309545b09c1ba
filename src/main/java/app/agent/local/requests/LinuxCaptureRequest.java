package app.agent.local.requests;

/**
 * Asks the Linux services for an image of a screen region; the answer, {"base64": png}, comes back
 * through LinuxResponseWaiter under the same id.
 */
public class LinuxCaptureRequest {

	private final String id;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public LinuxCaptureRequest(String id, int x, int y, int width, int height) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String getId() {
		return id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
