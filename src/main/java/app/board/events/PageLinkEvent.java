package app.board.events;

/**
 * Asks for the page a button links to to be opened.
 */
public final class PageLinkEvent {
	private final String pageName;

	public PageLinkEvent(String pageName) {
		this.pageName = pageName;
	}

	public String getPageName() {
		return pageName;
	}
}
