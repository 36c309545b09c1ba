package app.integrations.obs.states.events;

import app.core.actions.base.ActionBase;

/**
 * OBS event "background colour of a filter is".
 */
public class BgColorEvent extends ActionBase {

    public final String getSourceName() {
        return "";
    }

    public final String getFilterName() {
        return "";
    }

    public final boolean matches(final String stateId, final String color) {
        return false;
    }
}
