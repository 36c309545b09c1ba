package app.core.editor;

import javafx.scene.control.TextField;

/**
 * An editor control holding a Value's text in a text field.
 */
public interface ValueField {
	TextField getTextField();
}
