/*
 * Action type for the Hue row layout, with no members beyond ActionBase.
 */
package app.integrations.hue.layout.rows;

import app.core.actions.base.ActionBase;

public class HueNoticeAction extends ActionBase {
}
