package app.modules.logic;

import app.core.actions.base.ActionBase;

/**
 * Logic action "switch". MobileConnection names its class only.
 */
public class SwitchAction extends ActionBase {
}
