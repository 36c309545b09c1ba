/*
 * Constructs a placeholder that accepts a File and discards it; the class keeps no fields and has
 * no other members, so instances carry no state.
 */
package app.core.hotkey;

import java.io.File;

public final class EmptyShortcutSource
{
	// ============================================================
	// Constructor
	// ============================================================

    /**
     * Constructor
     * @param file
     */
	public EmptyShortcutSource(File file)
	{
        // Intentionally empty.
	}

	// ============================================================
	// END
	// ============================================================
	
} // END CLASS
