package app.core.pages;

import app.board.NavigationListener;

import javafx.scene.control.ComboBox;

/**
 * Forwards navigation pane callbacks to the options-panel listener.
 */
final class PanelNavigationListener implements NavigationListener {

    /**
     * Parent options panel.
     */
    private OptionsPanel panel;

    /**
     * Creates a proxy bound to one options panel.
     *
     * @param np parent options panel
     */
    PanelNavigationListener(OptionsPanel np) {
        panel = np;
    }

    /**
     * Forwards target-and-reference combination updates.
     *
     * @param evt selected target
     * @param id selected reference id
     * @param c filename combo
     */
    @Override
    public final void onNavigationModeChanged(String evt, String id, ComboBox<String> c) {
        // Forwards only outside programmatic updates, so loading the navigation mode and filename
        // does not send these events.
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            panel.listener.onComboChanged(evt, id, c);
        }
    }

    /**
     * Forwards auto-navigation block toggles.
     *
     * @param block blocked state
     */
    @Override
    public final void onBlockAutoNavigationChanged(boolean block) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            // Auto-navigation block toggles reach the listener as onGridEnabledChanged.
            panel.listener.onGridEnabledChanged(block);
        }
    }

    /**
     * Forwards navigation target changes.
     *
     * @param evt selected target
     */
    @Override
    public final void onNavigationTargetChanged(String evt) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            // Navigation target changes reach the listener as onNameChanged.
            panel.listener.onNameChanged(evt);
        }
    }

    /**
     * Forwards filename updates.
     *
     * @param evt setting name
     * @param text new filename/url text
     */
    @Override
    public final void onFilenameChanged(String evt, String text) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            // The setting name is passed first and the text second, as onSettingChanged expects.
            panel.listener.onSettingChanged(evt, text);
        }
    }

}
