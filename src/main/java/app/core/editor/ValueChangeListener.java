package app.core.editor;

/**
 * Told the new text of a TagEditor.
 */
public interface ValueChangeListener {
	void onValueChanged(String value);
}
