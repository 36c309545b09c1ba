/*
 * Adds a name field and two buttons, one for a page and one for a folder, to the folder tree. Both
 * buttons run the same check before calling the listener.
 */
package app.core.pages.dialogs;

import app.desktop.StringUtils;
import app.frames.Messages;

import javafx.scene.control.TextField;

/**
 * Asks for the name of a new page or folder and the folder it goes in.
 */
public final class AddPageDialog extends FolderDialog {

	private final TextField name = new TextField();

	public AddPageDialog(int width, int height, PageCreateListener listener) {
		super(width, height, Messages.get("PageSelectorControl.tooltip.new_page_folder"), true);
		name.setPromptText(Messages.get("MainFrame.Message_Input_specify_name_for_page"));
		// Index 0 puts the field above the tree and the buttons that FolderDialog already placed
		// in box.
		box.getChildren().add(0, name);
		addButton(Messages.get("PageManager.add_page"), () -> create(listener, true));
		addButton(Messages.get("PageManager.add_folder"), () -> create(listener, false));
	}

	private void create(PageCreateListener listener, boolean page) {
		String text = name.getText().trim();
		String folder = selectedPath();
		// The text is trimmed first; an invalid name or no selected folder keeps the dialog open
		// and returns focus to the field.
		if (!StringUtils.isValidName(text) || folder == null) {
			name.requestFocus();
			return;
		}
		// The dialog closes before the listener is called.
		close();
		if (page) {
			listener.onCreatePage(text, folder);
		} else {
			listener.onCreateFolder(text, folder);
		}
	}
}
