package app.board;

/**
 * Measures of the board: the outer area it gets, the framed page inside it (centred at x, y
 * after a margin) and the cell area inside the frame's border and padding. Lengths the page
 * stores (spacing, inset) are in units of a 1000 pixel wide page and are multiplied by getScale.
 */
public final class BoardLayout {

	private static final int MARGIN = 10;
	private static final int BORDER_WIDTH = 2;
	private static final int FRAME_PADDING = 8;
	private static final int RADIUS = 12;
	private static final double REFERENCE_WIDTH = 1000d;

	private final double outerWidth;
	private final double outerHeight;
	private int x;
	private int y;
	private int innerWidth;
	private int innerHeight;
	private double inset;
	private int offsetX = 0;
	private int offsetY = 0;

	public BoardLayout(double outerWidth, double outerHeight, double inset) {
		this.outerWidth = Math.max(0, outerWidth);
		this.outerHeight = Math.max(0, outerHeight);
		resize((int) (this.outerWidth - (MARGIN * 2)), (int) (this.outerHeight - (MARGIN * 2)), inset);
	}

	/**
	 * Fits the frame to the given size, shrunk to the outer area with its ratio kept, and centres
	 * it.
	 */
	public void resize(int width, int height, double inset) {
		double maxW = Math.max(1, outerWidth - (MARGIN * 2));
		double maxH = Math.max(1, outerHeight - (MARGIN * 2));
		double w = Math.max(1, width);
		double h = Math.max(1, height);
		double f = Math.min(1d, Math.min(maxW / w, maxH / h));
		innerWidth = (int) (w * f);
		innerHeight = (int) (h * f);
		x = (int) ((outerWidth - innerWidth - (MARGIN * 2)) / 2);
		y = (int) ((outerHeight - innerHeight - (MARGIN * 2)) / 2);
		this.inset = inset;
	}

	public double getOuterWidth() {
		return outerWidth;
	}

	public double getOuterHeight() {
		return outerHeight;
	}

	public int getInnerWidth() {
		return innerWidth;
	}

	public int getInnerHeight() {
		return innerHeight;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getMargin() {
		return MARGIN;
	}

	public int getBorderWidth() {
		return BORDER_WIDTH;
	}

	public int getFramePadding() {
		return FRAME_PADDING;
	}

	public int getRadius() {
		return RADIUS;
	}

	public int getCellAreaWidth() {
		return Math.max(1, innerWidth - ((FRAME_PADDING + BORDER_WIDTH) * 2));
	}

	public int getCellAreaHeight() {
		return Math.max(1, innerHeight - ((FRAME_PADDING + BORDER_WIDTH) * 2));
	}

	public double getScale() {
		return getCellAreaWidth() / REFERENCE_WIDTH;
	}

	/** Inset of the cells from the edge of the cell area. */
	public double getEdgeInset() {
		return inset * getScale();
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
