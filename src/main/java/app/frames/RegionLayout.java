package app.frames;

/**
 * Where the captured image is drawn in the picker's preview: its offset in the pane, its shown
 * size and the scale from image pixels to pane units.
 */
final class RegionLayout {

	final double offsetX;
	final double offsetY;
	final double displayWidth;
	final double displayHeight;
	final double scale;

	RegionLayout(double offsetX, double offsetY, double displayWidth, double displayHeight, double scale) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		this.scale = scale;
	}
}
