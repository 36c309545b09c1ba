/*
 * Action type with no members of its own; everything comes from ActionBase.
 */
package app.modules.system.action;

import app.core.actions.base.ActionBase;

public class RepeatEnd extends ActionBase {
}
