package app.integrations.photoshop.events;

import app.core.actions.base.ActionBase;

/**
 * Photoshop event "layer lock is".
 */
public class PsLayerLockedEvent extends ActionBase {
}
