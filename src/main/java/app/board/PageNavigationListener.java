/*
 * Forwards navigation and filename edits from the settings panel to its current page, and ignores
 * them while the panel has no page.
 */
package app.board;

import javafx.scene.control.ComboBox;

@SuppressWarnings({"NullAway", "DataFlowIssue", "CanBeFinal"})
final class PageNavigationListener implements NavigationListener {

    private PageSettingsPanel panel;

    PageNavigationListener(PageSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onNavigationModeChanged(String mode, String defaultTarget, ComboBox<String> navPageSelector) {
        if(panel.page != null)
            panel.page.changeNavigationMode(mode, defaultTarget, navPageSelector);
    }

    // The disabled flag is passed unchanged to setEditable.
    @Override
    public void onBlockAutoNavigationChanged(boolean disabled) {
        if(panel.page != null)
            panel.page.setEditable(disabled);
    }

    // The chosen target string is passed to setPageTitle.
    @Override
    public void onNavigationTargetChanged(String target) {
        if(panel.page != null)
            panel.page.setPageTitle(target);
    }

    @Override
    public void onFilenameChanged(String mode, String filename) {
        if(panel.page != null)
            panel.page.changeFilename(mode, filename);
    }

}
