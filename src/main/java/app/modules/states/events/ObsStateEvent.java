/*
 * Event action offering two final text getters, getStateId and getValue, that subclasses cannot
 * override.
 */
package app.modules.states.events;

import app.core.actions.base.ActionBase;

/**
 * Event "OBS state is".
 */
public class ObsStateEvent extends ActionBase {

    public final String getStateId() {
        return "";
    }

    public final String getValue() {
        return "";
    }
}
