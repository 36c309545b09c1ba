package app.features;

import app.core.actions.base.ActionBase;

/**
 * Event "a Value has changed to": the Value and the value it waits for.
 */
public class ValueChangedEvent extends ActionBase {

    public final String getStateId() {
        return "";
    }

    public final String getExpectedValue() {
        return "";
    }
}
