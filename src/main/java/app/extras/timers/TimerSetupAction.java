/*
 * An action type that adds nothing to what ActionBase defines.
 */
package app.extras.timers;

import app.core.actions.base.ActionBase;

public class TimerSetupAction extends ActionBase {
}
