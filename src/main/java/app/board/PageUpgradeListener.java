/*
 * Forwards an upgrade selection to the settings panel's current page, if one is set.
 */
package app.board;

import javafx.scene.layout.VBox;

@SuppressWarnings({"NullAway", "DataFlowIssue", "CanBeFinal"})
final class PageUpgradeListener implements UpgradeListener {
    private PageSettingsPanel panel;

    PageUpgradeListener(PageSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onUpgradeSelected(String oldCode, String currentCode, VBox panel) {
        // The VBox parameter shadows the field, so this.panel is the settings panel; null goes as
        // the fourth argument.
        if(this.panel.page != null)
            this.panel.page.changeUpgrade(oldCode, currentCode, panel, null);
    }
}
