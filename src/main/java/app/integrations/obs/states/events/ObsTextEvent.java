package app.integrations.obs.states.events;

import app.core.actions.base.ActionBase;

/**
 * OBS: shows a text source on its button.
 */
public class ObsTextEvent extends ActionBase {

    public final String getSceneName() {
        return "";
    }

    public final String getSourceName() {
        return "";
    }

    public final String getText() {
        return "";
    }
}
