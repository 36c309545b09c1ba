package app.integrations.photoshop.events;

import app.core.actions.base.ActionBase;

/**
 * Photoshop event "layer visibility is".
 */
public class PsLayerVisibilityEvent extends ActionBase {
}
