/*
 * Collects the settings for one State through chained calls, each of which writes straight into a
 * single State created with the builder, and build returns that same object. Every method returns
 * the builder so that calls can be chained. The set* methods are aliases that forward to the with*
 * methods. withSettings copies the id, label and placeholder from a StateKey and installs a string
 * formatter built from that key's placeholder and id.
 */
package app.core.state;

import app.core.localstates.StateKey;
import app.core.logging.Logger;

import java.util.List;

/**
 * A helper object that helps to configure a state.
 */
public final class StateBuilder 

{
	/**
	 * The one State that every call changes, so a builder produces one object, and using it after
	 * build keeps editing that same state.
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
		state.clearEnabledMode3 (false);
		return this;
	}

	public final StateBuilder withFormatter (ActionCallback formatter)
	{
		state.setFormatter (formatter);
		return this;
	}

	public final StateBuilder withSettings (StateKey key)
	{
		// Overwrites any id, label, placeholder or formatter set by earlier calls, and later calls
		// in the chain override these values in turn.
		state.setStateId (key.id);
		state.setLabel (key.label);
		state.setPlaceholder (key.placeholder);
		state.setFormatter (new StringStateFormatter (key.placeholder, key.id));
		return this;
	}

	// Other spellings the callers use

	public final StateBuilder setId (String stateId) { return withStateId (stateId); }

	/**
	 * setId, setKey and withStateId all write the same id, so whichever is called last decides it.
	 */
	public final StateBuilder setKey (String stateId) { return withStateId (stateId); }

	public final StateBuilder setName (String label) { return withLabel (label); }

	public final StateBuilder setPlaceholder (String placeholder) { return withPlaceholder (placeholder); }

	public final StateBuilder setMode (int mode) { return withMode (mode); }

	public final StateBuilder setValues (List<Object> values) { return withValues (values); }

	public final StateBuilder setValueClass (Class<?> type) { return withType (type); }

	public final StateBuilder setFormatter (ActionCallback formatter) { return withFormatter (formatter); }

	public final StateBuilder setCallback (ActionCallback formatter) { return withFormatter (formatter); }

	/** Shows the state in the type 1 and type 2 menus (the builder's default). */
	public final StateBuilder enable ()
	{
		// Turns both flags back on, which undoes an earlier disableEnabledMode1 or
		// disableEnabledMode2 in the same chain.
		state.setEnabledMode1 (true);
		state.setEnabledMode2 (true);
		return this;
	}

	/** Marks a built-in state; built-in states need nothing beyond the defaults. */
	public final StateBuilder markDefault () { return this; }

	/** Marks a state whose placeholder takes an argument; its formatter reads the argument. */
	public final StateBuilder requireArgument () { return this; }

	/** Logs a state whose id was never set. */
	public final StateBuilder validate ()
	{
		// The null test runs first so equals is never called on a missing id; a failed check only
		// logs a warning and the chain continues.
		if (state.getStateId () == null || state.getStateId ().equals ("--error--"))
			Logger.getInstance ().warn ("State System", "State without id: " + state.getLabel ());
		return this;
	}

	// ------------------------------------------------
	// Build

	public final State build ()
	{
		// Returns the builder's own instance rather than a copy.
		return state;
	}
}
