/*
 * Event action with final getters for a state id, a value and a compare mode, plus three final
 * boolean checks; being final, none of them can be overridden by a subclass.
 */
package app.modules.states.events;

import app.core.actions.base.ActionBase;

/**
 * Event "a state has a value".
 */
public class StateValueEvent extends ActionBase {

    public final String getStateId() {
        return "";
    }

    public final String getValue() {
        return "";
    }

    public final int getCompareMode() {
        return 0;
    }

    public final boolean hasCompareMode() {
        return false;
    }

    public final boolean hasNumberCompare() {
        return false;
    }

    public final boolean hasTextCompare() {
        return false;
    }
}
