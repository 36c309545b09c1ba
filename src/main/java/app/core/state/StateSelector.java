package app.core.state;

/**
 * Receives the state picked in a state menu, by its id.
 */
public interface StateSelector {
	void addState(String stateId);
}
