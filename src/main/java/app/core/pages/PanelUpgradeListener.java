package app.core.pages;

import app.board.UpgradeListener;

import javafx.scene.layout.VBox;

/**
 * Receives upgrades-pane selection callbacks for the options panel.
 */
final class PanelUpgradeListener implements UpgradeListener {

    /**
     * Creates the listener; the panel is not kept.
     *
     * @param up parent options panel
     */
    PanelUpgradeListener(OptionsPanel up) {
    }

    /**
     * Ignores upgrade selection changes.
     *
     * @param value selected upgrade value
     * @param description selected upgrade description
     * @param panel upgrade detail panel
     */
    @Override
    public final void onUpgradeSelected(String value, String description, VBox panel) {
    }
}
