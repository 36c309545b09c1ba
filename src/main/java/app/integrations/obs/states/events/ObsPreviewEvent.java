package app.integrations.obs.states.events;

import app.core.actions.base.ActionBase;

/**
 * OBS event "preview scene is".
 */
public class ObsPreviewEvent extends ActionBase {

    public final String getSceneName() {
        return "";
    }
}
