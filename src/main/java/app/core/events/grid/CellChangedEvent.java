package app.core.events.grid;

/**
 * Posted when the content of one cell of a page has changed.
 */
public final class CellChangedEvent {
	private final int col;
	private final int row;
	private final String pageName;

	public CellChangedEvent(int col, int row, String pageName) {
		this.col = col;
		this.row = row;
		this.pageName = pageName;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public String getPageName() {
		return pageName;
	}
}
