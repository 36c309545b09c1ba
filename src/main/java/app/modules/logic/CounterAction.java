package app.modules.logic;

import app.core.actions.base.ActionBase;

/**
 * Logic action "counter". MobileConnection names its class only.
 */
public class CounterAction extends ActionBase {
}
