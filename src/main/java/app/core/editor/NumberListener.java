package app.core.editor;

import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * A text field for a number (or a text that resolves to one) in an action editor.
 */
public class NumberListener extends HBox {

	private final TextField textField = new TextField();
	private String background = "#333333";
	private String border = "#666666";

	public NumberListener() {
		textField.setPrefWidth(70);
		getChildren().add(textField);
		refresh();
	}

	public final TextField getTextField() {
		return textField;
	}

	public final void setText(String text) {
		textField.setText(text == null ? "" : text);
	}

	public final void setColors(String background, String border) {
		this.background = background;
		this.border = border;
		refresh();
	}

	/** Applies the colours again. */
	public final void refresh() {
		textField.setStyle("-fx-background-color: " + background + ";-fx-border-color: " + border
				+ ";-fx-text-fill: #ffffff;");
	}
}
