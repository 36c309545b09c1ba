/*
 * Action type for the Hue rows, adding nothing to ActionBase.
 */
package app.integrations.hue.layout.rows;

import app.core.actions.base.ActionBase;

public class HueRowAction extends ActionBase {
}
