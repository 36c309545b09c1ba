package app.core.state;

/**
 * A state menu receiver that takes the picked State itself.
 */
@FunctionalInterface
public interface EventListener extends MenuContext {

	void stateChosen(State state);

	@Override
	default void addState(String stateId) {
		stateChosen(StateRegistry.getInstance().findStateByName(stateId));
	}
}
