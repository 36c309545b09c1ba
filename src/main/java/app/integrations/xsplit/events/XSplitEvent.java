/*
 * Action type for the XSplit scene condition, read through getSceneName.
 */
package app.integrations.xsplit.events;

import app.core.actions.base.ActionBase;

/**
 * XSplit event "scene is".
 */
public class XSplitEvent extends ActionBase {

    public final String getSceneName() {
        return "";
    }
}
