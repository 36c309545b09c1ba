package app.core.pages.dialogs;

/**
 * Gets the folder the remove dialog chose.
 */
public interface RemoveFolderListener {

	void onRemoveFolder(String path);
}
