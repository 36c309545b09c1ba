package app.integrations.photoshop.events;

import app.core.actions.base.ActionBase;

/**
 * Photoshop event "tool is".
 */
public class PsChangeToolEvent extends ActionBase {
}
