/*
 * An action kind that keeps every default of ActionBase unchanged.
 */
package app.core.base.action;

import app.core.actions.base.ActionBase;

public class ToggleAction extends ActionBase {
}
