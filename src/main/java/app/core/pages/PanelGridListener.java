package app.core.pages;

import app.board.GridListener;
import app.core.editor.BrightnessSlider;

/**
 * Bridges grid pane callbacks to the options-panel level listener contract.
 */
final class PanelGridListener implements GridListener {

    /**
     * Parent panel receiving forwarded events.
     */
    private OptionsPanel panel;

    /**
     * Creates listener proxy bound to one options panel.
     *
     * @param op parent options panel
     */
    PanelGridListener(OptionsPanel op) {
        panel = op;
    }

    /**
     * Forwards grow-button visibility updates to panel listener.
     *
     * @param visible grow buttons visible
     */
    @Override
    public final void onGrowButtonsChanged(boolean visible) {
        // Every forward here is skipped while the panel is loading values, so only user edits
        // reach the listener.
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            // Grow-button changes reach the listener as onGridVisibilityChanged.
            panel.listener.onGridVisibilityChanged(visible);
        }
    }

    /**
     * Forwards group-button snap updates to panel listener.
     *
     * @param enabled group snap enabled
     */
    @Override
    public final void onGroupButtonsChanged(boolean enabled) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            panel.listener.onSnapChanged(enabled);
        }
    }

    /**
     * Forwards row-swap requests to panel listener.
     *
     * @param row1 first row
     * @param row2 second row
     * @param s1 first brightness slider
     * @param s2 second brightness slider
     */
    @Override
    public final void onRowsChanged(int row1, int row2, BrightnessSlider s1, BrightnessSlider s2) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            // Row changes are passed on as moves, while column changes below are passed on as
            // swaps.
            panel.listener.onItemsMoved(row1, row2, s1, s2);
        }
    }

    /**
     * Forwards column-swap requests to panel listener.
     *
     * @param col1 first column
     * @param col2 second column
     * @param s1 first brightness slider
     * @param s2 second brightness slider
     */
    @Override
    public final void onColumnsChanged(int col1, int col2, BrightnessSlider s1, BrightnessSlider s2) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            panel.listener.onItemsSwapped(col1, col2, s1, s2);
        }
    }

    /**
     * Forwards item insertion/replacement requests to panel listener.
     *
     * @param column target column
     * @param row target row
     * @param s source slider
     */
    @Override
    public final void onButtonSpaceChanged(int column, int row, BrightnessSlider s) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            // Button-space changes reach the listener as onItemAdded with column and row in that
            // order.
            panel.listener.onItemAdded(column, row, s);
        }
    }

    /**
     * Forwards margin changes as grid size updates to panel listener.
     *
     * @param x updated x value
     * @param y updated y value
     */
    @Override
    public final void onMarginChanged(int x, int y) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            // Margin changes reach the listener as grid size changes; x and y pass through
            // unchanged.
            panel.listener.onGridSizeChanged(x, y);
        }
    }

}
