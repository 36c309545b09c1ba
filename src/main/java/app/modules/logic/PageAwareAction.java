package app.modules.logic;

import app.core.actions.base.ActionBase;
import app.core.launcher.Page;

/**
 * An action that shows a text on the button it sits on.
 */
public class PageAwareAction extends ActionBase {

    public final String getDisplayText() {
        return "";
    }

    public final void attach(final Page page, final int row, final int col) {
    }
}
