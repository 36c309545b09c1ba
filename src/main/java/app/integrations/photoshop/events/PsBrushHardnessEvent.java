package app.integrations.photoshop.events;

import app.core.actions.base.ActionBase;

/**
 * Photoshop event "brush hardness is".
 */
public class PsBrushHardnessEvent extends ActionBase {
}
