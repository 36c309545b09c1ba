package app.core.editor;

/**
 * Called when a picker field of an action editor is clicked; the field is handed over so the
 * listener can place its dialog or menu next to it.
 */
@FunctionalInterface
public interface ColorPickerListener {
	void picked(ActionSource source);
}
