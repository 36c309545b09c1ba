/*
 * Shows the row suggestion's percent as a centered bold label; for example, a percent of 85 is
 * shown as "85%". Text and graphic are cleared first, so empty or reused cells stay blank.
 */
package app.core.analysis;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;

final class ReliabilityCell extends TableCell<Suggestion, String> {

	ReliabilityCell(AnalyzeAppStage owner) {
	}

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		setText(null);
		setGraphic(null);

		if (!empty && getTableRow() != null) {
			Suggestion sugg = (Suggestion) getTableRow().getItem();
			if (sugg != null) {
				Label appPercent = new Label(String.valueOf(sugg.getPercent()) + "%");
				appPercent.setStyle("-fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: #c0c0c0;");
				appPercent.setAlignment(Pos.CENTER);
				setAlignment(Pos.CENTER);
				setGraphic(appPercent);
			}
		}
	}

}
