package app.core.editor;

import javafx.scene.control.TextField;

/**
 * An editor control built around a text field whose changes it passes on.
 */
public interface TextListener {
	TextField getTextField();
}
