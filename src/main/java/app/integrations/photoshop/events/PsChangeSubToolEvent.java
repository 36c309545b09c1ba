package app.integrations.photoshop.events;

import app.core.actions.base.ActionBase;

/**
 * Photoshop event "brush size is".
 */
public class PsChangeSubToolEvent extends ActionBase {
}
