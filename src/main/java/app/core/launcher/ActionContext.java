package app.core.launcher;

import java.util.Objects;

/**
 * A button cell of a page: its column and row. The board reads col/row, the phone link x/y and
 * buttonX/buttonY; all are set together by the constructor and copyFrom.
 */
public class ActionContext {

	public int col;
	public int row;
	public int x;
	public int y;
	public int buttonX;
	public int buttonY;

	public ActionContext(int col, int row) {
		this.col = col;
		this.row = row;
		this.x = col;
		this.y = row;
		this.buttonX = col;
		this.buttonY = row;
	}

	public final void copyFrom(ActionContext other) {
		this.col = other.col;
		this.row = other.row;
		this.x = other.x;
		this.y = other.y;
		this.buttonX = other.buttonX;
		this.buttonY = other.buttonY;
	}

	public final boolean matches(ActionContext other) {
		return other != null && other.col == col && other.row == row;
	}

	/** The key of this cell, "col,row". */
	public final String toKey() {
		return col + "," + row;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ActionContext && matches((ActionContext) o);
	}

	@Override
	public int hashCode() {
		return Objects.hash(col, row);
	}

	@Override
	public String toString() {
		return "[" + toKey() + "]";
	}
}
