package app.core.state;

/**
 * Puts a state's value into a text: replaces the state's placeholder in the text and returns it.
 */
public interface ActionCallback {
	String format(State state, String text);
}
