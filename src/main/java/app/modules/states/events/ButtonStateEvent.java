package app.modules.states.events;

import app.core.actions.base.ActionBase;

/**
 * Event "the button is in state".
 */
public class ButtonStateEvent extends ActionBase {

    public final int getState() {
        return 0;
    }
}
