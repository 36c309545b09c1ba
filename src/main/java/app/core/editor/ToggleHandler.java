package app.core.editor;

/**
 * Told the new state when a switch is flipped.
 */
public interface ToggleHandler {
    void onValueChanged(boolean value);
}
