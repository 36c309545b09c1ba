package app.upgrade.actions;

import app.core.actions.base.ActionBase;

/**
 * Upgrade action (a toggle kept per button).
 */
public class UpgradeAction extends ActionBase {
}
