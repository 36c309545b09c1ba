package app.core.state;

import app.core.localstates.StateKey;

import java.util.List;

/**
 * A helper object that helps to configure a state.
 */
public final class StateBuilder 

{
	/**
	 * One State per builder; build returns that same instance, so calling with methods after build
	 * changes the state already handed out.
	 */
	private State state = new State ();

	// ------------------------------------------------
	// Constructor

	public StateBuilder ()
	{
		
	}

	// ------------------------------------------------
	// Fluent Interface

	public final StateBuilder withStateId (String stateId)
	{
		state.setStateId (stateId);
		return this;
	}

	public final StateBuilder withLabel (String label)
	{
		state.setLabel (label);
		return this;
	}

	public final StateBuilder withPlaceholder (String placeholder)
	{
		state.setPlaceholder (placeholder);
		return this;
	}

	public final StateBuilder withMode (int mode)
	{
		state.setMode (mode);
		return this;
	}

	public final StateBuilder withValues (List<Object> values)
	{
		state.setValues (values);
		return this;
	}

	public final StateBuilder withType (Class<?> type)
	{
		state.setType (type);
		return this;
	}

	public final StateBuilder disableEnabledMode1 ()
	{
		state.setEnabledMode1 (false);
		return this;
	}

	public final StateBuilder disableEnabledMode2 ()
	{
		state.setEnabledMode2 (false);
		return this;
	}

	public final StateBuilder disableEnabledMode3 ()
	{
		// The false argument has no effect; clearEnabledMode3 always disables type 3.
		state.clearEnabledMode3 (false);
		return this;
	}

	public final StateBuilder withFormatter (ActionCallback formatter)
	{
		state.setFormatter (formatter);
		return this;
	}

	/**
	 * Sets the same fields as State.fromSettings but leaves type 3 visibility unchanged.
	 */
	public final StateBuilder withSettings (StateKey key)
	{
		state.setStateId (key.id);
		state.setLabel (key.label);
		state.setPlaceholder (key.placeholder);
		state.setFormatter (new StringStateFormatter (key.placeholder, key.id));
		return this;
	}

	// ------------------------------------------------
	// Build

	public final State build ()
	{
		return state;
	}
}
