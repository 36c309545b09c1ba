/*
 * The top item is hidden, and the button also rejects an empty path, so the pages folder itself is
 * never passed to onRemoveFolder.
 */
package app.core.pages.dialogs;

import app.frames.Messages;

/**
 * Asks for the folder to remove.
 */
public final class RemoveFolderDialog extends FolderDialog {

	public RemoveFolderDialog(int width, int height, RemoveFolderListener listener) {
		super(width, height, Messages.get("MainFrame.MenuItem_delete_folder"), false);
		addButton(Messages.get("MainFrame.MenuItem_delete_folder"), () -> {
			String folder = selectedPath();
			if (folder != null && !folder.isEmpty()) {
				close();
				listener.onRemoveFolder(folder);
			}
		});
	}
}
