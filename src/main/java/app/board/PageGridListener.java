/*
 * Forwards grid layout edits from the settings panel to the panel's current page, and drops them
 * while no page is set.
 */
package app.board;

import app.core.editor.BrightnessSlider;

@SuppressWarnings({"NullAway", "DataFlowIssue", "CanBeFinal"})
final class PageGridListener implements GridListener {
    private PageSettingsPanel panel;

    PageGridListener(PageSettingsPanel panel) {
        this.panel = panel;
    }

    // Each handler checks panel.page on every call because the panel may switch pages or hold
    // none.
    @Override
    public void onGrowButtonsChanged(boolean status) {
        if(panel.page != null)
            panel.page.setGrowButtons(status);
    }

    @Override
    public void onGroupButtonsChanged(boolean status) {
        if(panel.page != null)
            panel.page.setGroupButtons(status);
    }

    // The row count, margin and both sliders are passed through unchanged, so the page does any
    // range checking.
    @Override
    public void onRowsChanged(int btnRows, int btnMargin, BrightnessSlider stackLayer, BrightnessSlider lineLayer) {
        if(panel.page != null)
            panel.page.changeRows(btnRows, btnMargin, stackLayer, lineLayer);
    }

    // Mirrors onRowsChanged, with the column count passed instead.
    @Override
    public void onColumnsChanged(int btnColumns, int btnMargin, BrightnessSlider stackLayer, BrightnessSlider lineLayern) {
        if(panel.page != null)
            panel.page.changeColumns(btnColumns, btnMargin, stackLayer, lineLayern);
    }

    @Override
    public void onButtonSpaceChanged(int btnHspace, int btnVSpace, BrightnessSlider layerSelection) {
        if(panel.page != null)
            panel.page.changeButtonSpace(btnHspace, btnVSpace, layerSelection);
    }

    // Margin changes are passed to changeFieldMargin, with the horizontal value first.
    @Override
    public void onMarginChanged(int hStackMargin, int vStackMargin) {
        if(panel.page != null)
            panel.page.changeFieldMargin(hStackMargin, vStackMargin);
    }
}
