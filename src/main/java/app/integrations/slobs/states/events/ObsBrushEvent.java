/*
 * Action type for the Streamlabs scene condition, read through getSceneName.
 */
package app.integrations.slobs.states.events;

import app.core.actions.base.ActionBase;

/**
 * Streamlabs event "scene is".
 */
public class ObsBrushEvent extends ActionBase {

    public final String getSceneName() {
        return "";
    }
}
