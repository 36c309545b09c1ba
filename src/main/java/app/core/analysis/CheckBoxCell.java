/*
 * Shows a centered check box in each table row that mirrors whether that row's suggestion is in
 * the owner's foundResults list. Toggling the box adds or removes the suggestion there, then asks
 * the owner to refresh its next button. Cells are reused across rows, so each update reads the
 * selection state back from the list.
 */
package app.core.analysis;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;

final class CheckBoxCell extends TableCell<Suggestion, Void> {

	CheckBoxCell(AnalyzeAppStage owner) {
		super();
		this.owner = owner;
		checkBox.setOnAction((ActionEvent t) -> {
			if (getTableRow() == null) {
				return;
			}
			Suggestion sugg = (Suggestion) getTableRow().getItem();
			if (sugg == null) {
				return;
			}
			if (checkBox.isSelected()) {
				// The contains check keeps each suggestion in the list at most once.
				if (!owner.foundResults.contains(sugg)) {
					owner.foundResults.add(sugg);
				}
			} else {
				owner.foundResults.remove(sugg);
			}
			owner.updateNextButton();
		});
	}

	private CheckBox checkBox = new CheckBox();
	private AnalyzeAppStage owner;

	@Override
	protected void updateItem(Void item, boolean empty) {
		super.updateItem(item, empty);
		setText(null);
		setGraphic(null);

		if (!empty && getTableRow() != null) {
			Suggestion sugg = (Suggestion) getTableRow().getItem();
			if (sugg != null) {
				checkBox.setSelected(owner.foundResults.contains(sugg));
				setAlignment(Pos.CENTER);
				setGraphic(checkBox);
			}
		}
	}

}
