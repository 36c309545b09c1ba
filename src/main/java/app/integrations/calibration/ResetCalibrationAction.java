/*
 * Declares an action type that adds no members to ActionBase.
 */
package app.integrations.calibration;

import app.core.actions.base.ActionBase;

public class ResetCalibrationAction extends ActionBase {
}
