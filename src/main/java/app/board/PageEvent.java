package app.board;

/**
 * Posted on the event bus while a popup of the page settings works: false while a picker of its
 * own is open (the popup must not close when it loses the focus), true once it is done.
 */
public final class PageEvent {

	private final boolean dismissable;

	public PageEvent(boolean dismissable) {
		this.dismissable = dismissable;
	}

	public boolean isDismissable() {
		return dismissable;
	}
}
