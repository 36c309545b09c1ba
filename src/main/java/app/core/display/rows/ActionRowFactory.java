package app.core.display.rows;

import app.core.actions.base.ActionBase;
import app.core.filter.ActionFilter;

import javafx.scene.Node;
import javafx.scene.layout.HBox;

/**
 * Draws the rows of a button's action list in an action's colours (CSS hex texts).
 */
public class ActionRowFactory {

	/**
	 * The action's nodes in a row of its colours, followed by the extra node when one is given.
	 */
	public HBox createRow(ActionBase action, String baseColor, String strokeColor, Node extra, ActionFilter filter) {
		HBox row = new HBox();
		row.setStyle("-fx-background-color: " + baseColor + ";-fx-border-color: " + strokeColor + ";");
		row.getChildren().addAll(action.getChildren(filter));
		if (extra != null) row.getChildren().add(extra);
		return row;
	}

	/**
	 * The bar above the rows of a block; dashed when the block is negated.
	 */
	public HBox createSpacer(String baseColor, String strokeColor, boolean negated) {
		HBox spacer = new HBox();
		spacer.setMinHeight(8);
		spacer.setStyle("-fx-background-color: " + baseColor + ";-fx-border-color: " + strokeColor + ";-fx-border-style: "
				+ (negated ? "dashed" : "solid") + ";");
		return spacer;
	}
}
