package app.integrations.obs.states.events;

import app.core.actions.base.ActionBase;

/**
 * OBS event "VLC source is playing".
 */
public class VlcEvent extends ActionBase {

    public final String getSourceName() {
        return "";
    }

    public final boolean isOn() {
        return false;
    }
}
