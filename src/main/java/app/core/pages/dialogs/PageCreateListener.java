package app.core.pages.dialogs;

/**
 * Gets the page or folder the add dialog asks for; path is the folder it goes in.
 */
public interface PageCreateListener {

	void onCreatePage(String pageName, String path);

	void onCreateFolder(String folderName, String path);
}
