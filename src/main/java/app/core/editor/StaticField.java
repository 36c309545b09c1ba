package app.core.editor;

import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * An editor row whose text field is one field shared by the class, read through
 * StaticField.getTextField().
 */
public class StaticField extends HBox {
	private static TextField textField;

	public static TextField getTextField() {
		if (textField == null) textField = new TextField();
		return textField;
	}
}
