package app.frames;

/**
 * Told the region chosen in ScreenRegionPicker (screen coordinates) and the path of the saved
 * image.
 */
@FunctionalInterface
public interface RegionCallback {
	void onRegionSelected(int top, int right, int bottom, int left, String path);
}
