/*
 * Tints a table row's background grey when its suggestion is in the owner's visibleResults list.
 * Otherwise it resets the style, so a reused row loses an earlier tint.
 */
package app.core.analysis;

import javafx.scene.control.TableRow;

final class ResultRow extends TableRow<Suggestion> {

	/**
	 * The owning stage to analyze 
	 */
	private AnalyzeAppStage owner;
	
	ResultRow(AnalyzeAppStage owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	protected void updateItem(Suggestion item, boolean empty) {
		super.updateItem(item, empty);
		if (!empty && item != null && owner.visibleResults.contains(item)) {
			setStyle("-fx-background-color: rgba(104,104,104,0.35);");
		} else {
			setStyle("");
		}
	}

}
