package app.action;

/**
 * One "@faq" link of a documentation entry: "url|title", or a bare URL whose title is set later.
 */
public class Faq {
	private String url;
	private String title;

	public Faq(String[] parts) {
		this.url = parts[0].trim();
		if (parts.length > 1) this.title = parts[1].trim();
	}

	public Faq(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
