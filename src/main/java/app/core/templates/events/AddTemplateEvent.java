package app.core.templates.events;

/**
 * Asks the editor to add a button at a screen point.
 */
public final class AddTemplateEvent {

	private final int x;
	private final int y;

	public AddTemplateEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
