package app.modules.display.actions;

import app.core.actions.base.ActionBase;

/**
 * Shows a text (with Values) on its button.
 */
public class DisplayValueAction extends ActionBase {

    public final String getText() {
        return "";
    }
}
