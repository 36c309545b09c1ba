package app.core.editor;

/**
 * Called when a selector field of an action editor is clicked.
 */
@FunctionalInterface
public interface ActionSourceListener {
	void selected(ActionSource source);
}
