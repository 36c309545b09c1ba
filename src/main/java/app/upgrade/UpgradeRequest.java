package app.upgrade;

/**
 * What an upgrade dialog asks for: the request id, the upgrade (feature) id that grants it (-1
 * when only the phone can sell it), and the title, message, image and link it shows.
 */
public final class UpgradeRequest {
	public final int requestId;
	public final int upgradeId;
	public String title;
	public String message;
	public String image;
	public String url;

	public UpgradeRequest(int requestId, int upgradeId, String title, String message, String image, String url) {
		this.requestId = requestId;
		this.upgradeId = upgradeId;
		this.title = title;
		this.message = message;
		this.image = image;
		this.url = url;
	}
}
