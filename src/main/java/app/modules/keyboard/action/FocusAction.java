/*
 * Action type with no members of its own; everything comes from ActionBase.
 */
package app.modules.keyboard.action;

import app.core.actions.base.ActionBase;

public class FocusAction extends ActionBase {
}
