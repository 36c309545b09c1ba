package app.core.analysis;

import app.core.launcher.AppEntry;

import javafx.scene.control.ListCell;

/**
 * Lists app entries by their string form on a dark background.
 */
final class AppCell extends ListCell<AppEntry> {

	
	 AppCell(AnalyzeAppStage owner) {
	}

	@Override
	protected void updateItem(AppEntry item, boolean empty) {
		super.updateItem(item, empty);

		if (empty || item == null) {
			// Clear the cell
			setText(null);
			// Style is cleared too so a reused empty cell loses the dark background.
			setStyle(null);
		} else {
			setText(item.toString());
			// Set the background and font for the cell
			setStyle("-fx-background-color: #333333; -fx-font-family: 'Poppins';");
		}
	}
	
}
