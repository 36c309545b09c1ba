/*
 * Adds a move button that closes the dialog and passes the selected item's path to the listener;
 * with nothing selected it does nothing.
 */
package app.core.pages.dialogs;

import app.frames.Messages;

/**
 * Asks for the folder a page moves to.
 */
public final class MovePageDialog extends FolderDialog {

	public MovePageDialog(int width, int height, MovePageListener listener) {
		super(width, height, Messages.get("MainFrame.MenuItem_move_page"), true);
		addButton(Messages.get("MainFrame.MenuItem_move_page"), () -> {
			String folder = selectedPath();
			if (folder != null) {
				close();
				listener.onMoveTo(folder);
			}
		});
	}
}
