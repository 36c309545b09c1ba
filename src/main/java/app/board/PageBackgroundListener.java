/*
 * Forwards background edits from the settings panel to the page the panel currently holds, and
 * does nothing while the panel has no page.
 */
package app.board;

import java.io.File;

import javafx.scene.paint.Color;

@SuppressWarnings({"NullAway", "DataFlowIssue", "CanBeFinal"})
final class PageBackgroundListener implements BackgroundListener {
    private PageSettingsPanel panel;

    PageBackgroundListener(PageSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onBackgroundRemoved() {
        // panel.page is read on each call, so edits go to whichever page the panel shows at that
        // moment.
        if(panel.page != null)
            panel.page.removeBackground();
    }

    @Override
    public void onBackgroundFileChosen(File newBackgroundImage) {
        if(panel.page != null)
            panel.page.setBackgroundImage(newBackgroundImage);
    }

    @Override
    public void onBackgroundColorChosen(Color newColor) {
        if(panel.page != null)
            panel.page.setBackgroundColor(newColor);
    }
}
