package app.modules.logic;

import app.core.actions.base.ActionBase;

/**
 * Logic action "change". MobileConnection names its class only.
 */
public class ChangeAction extends ActionBase {
}
