package app.upgrade.actions;

import app.core.actions.base.ActionBase;

/**
 * Upgrade action run once.
 */
public class UpgradeOnceAction extends ActionBase {
}
