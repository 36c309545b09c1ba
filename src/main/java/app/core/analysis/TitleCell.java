/*
 * Renders the row suggestion's title as a grey, bold, wrapping label, 32 px high and left-aligned,
 * inside a box padded 7 px from the top. The text is read from the row's Suggestion rather than
 * from the cell value. The cell is cleared before each update, so it is left blank when it is
 * empty or its row holds no suggestion.
 */
package app.core.analysis;

import app.desktop.UiStyle;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

final class TitleCell extends TableCell<Suggestion, String> {

	TitleCell(AnalyzeAppStage owner) {
	}

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		setText(null);
		setGraphic(null);

		if (!empty && getTableRow() != null) {
			Suggestion sugg = (Suggestion) getTableRow().getItem();
			if (sugg != null) {
				HBox containerBox = new HBox();
				HBox nameBox = new HBox();
				UiStyle.setPaneHeight(nameBox, 32);
				Label appName = new Label(sugg.getTitle());
				UiStyle.setControlHeight(appName, 32);
				appName.setStyle("-fx-padding: 0 20 0 0;-fx-font-size: 14px;-fx-font-weight: bold;-fx-text-fill: #909090;");
				appName.setWrapText(true);
				nameBox.getChildren().add(appName);
				appName.setAlignment(Pos.CENTER_LEFT);

				containerBox.getChildren().add(nameBox);
				containerBox.setPadding(new Insets(7, 0, 0, 0));
				setGraphic(containerBox);
			}
		}
	}
}
