package app.core.editor;

/**
 * Receives what is dropped on a tile: a file path, or the id of a premade control.
 */
public interface DropCallback {
    void onFileDropped(String fileName);

    void onPremadeDropped(String controlId);
}
