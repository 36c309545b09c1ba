/*
 * Carries the width and height a phone reported, as public final fields with matching getters; the
 * values are stored exactly as given.
 */
package app.core.device.connection.events;

/**
 * The main phone reported its screen size.
 */
public class DeviceResolutionEvent {

    public final int width;
    public final int height;

    public DeviceResolutionEvent(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
