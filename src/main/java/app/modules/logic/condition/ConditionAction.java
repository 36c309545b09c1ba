/*
 * Action type with no members of its own; everything comes from ActionBase.
 */
package app.modules.logic.condition;

import app.core.actions.base.ActionBase;

public class ConditionAction extends ActionBase {
}
