package app.core.pages.dialogs;

/**
 * Gets the folder the move dialog chose.
 */
public interface MovePageListener {

	void onMoveTo(String newPath);
}
