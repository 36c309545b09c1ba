package app.modules.states.events;

import app.core.actions.base.ActionBase;

/**
 * Shows a state value on its button.
 */
public class StateDisplayEvent extends ActionBase {

    public final String getValue() {
        return "";
    }
}
