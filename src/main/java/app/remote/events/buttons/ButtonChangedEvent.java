package app.remote.events.buttons;

/**
 * Posted when a button of a page has changed, so the devices showing it can be updated.
 */
public final class ButtonChangedEvent {
	private final String pageName;
	private final int col;
	private final int row;

	public ButtonChangedEvent(String pageName, int col, int row) {
		this.pageName = pageName;
		this.col = col;
		this.row = row;
	}

	public String getPageName() {
		return pageName;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}
}
