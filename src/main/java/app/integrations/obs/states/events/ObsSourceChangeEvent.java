/*
 * Action type for the OBS source-visibility condition, read through its source-name and visibility
 * getters.
 */
package app.integrations.obs.states.events;

import app.core.actions.base.ActionBase;

/**
 * OBS event "source visibility is".
 */
public class ObsSourceChangeEvent extends ActionBase {

    public final String getSourceName() {
        return "";
    }

    public final boolean isVisible() {
        return false;
    }
}
