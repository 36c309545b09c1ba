package app.core.editor;

import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * A clickable field of an action editor that shows the chosen item (a Value, a page, a state) as
 * text; a click opens the picker the action hands in.
 */
public class ActionSource extends HBox implements TextSink {

	private final Label label = new Label();

	public ActionSource(String text) {
		label.setText(text == null ? "" : text);
		label.setMinWidth(60);
		label.getStyleClass().add("ActionSourceLabel");
		getStyleClass().add("ActionSource");
		setCursor(Cursor.HAND);
		getChildren().add(label);
	}

	public final void setText(String text) {
		label.setText(text == null ? "" : text);
		refresh();
	}

	@Override
	public final String getText() {
		return label.getText();
	}

	public final Label getLabel() {
		return label;
	}

	/** The node a menu or dialog is placed next to. */
	public final Region getSourceNode() {
		return this;
	}

	/** Lays the field out again after its text changed. */
	public final void refresh() {
		label.autosize();
		requestLayout();
	}
}
