/*
 * Action type with no members of its own; everything comes from ActionBase.
 */
package app.modules.logic.action;

import app.core.actions.base.ActionBase;

public class ElseOpenStatement extends ActionBase {
}
