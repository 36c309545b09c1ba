package app.core.pages;

import app.board.BackgroundListener;

import java.io.File;

import javafx.scene.paint.Color;

/**
 * Forwards background pane callbacks to the options-panel listener.
 */
final class PanelBackgroundListener implements BackgroundListener {

    /**
     * Parent options panel.
     */
    private OptionsPanel panel;

    /**
     * Creates a proxy bound to one options panel.
     *
     * @param bp parent options panel
     */
    PanelBackgroundListener(OptionsPanel bp) {
        panel = bp;
    }

    /**
     * Forwards background reset requests.
     */
    @Override
    public final void onBackgroundRemoved() {
        // Forwards only when a listener is set and the panel is not loading values, so the initial
        // setColor call is never reported.
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            panel.listener.onBackgroundReset();
        }
    }

    /**
     * Forwards selected background image file.
     *
     * @param file chosen file
     */
    @Override
    public final void onBackgroundFileChosen(File file) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            // The file is passed as received; no check is made here.
            panel.listener.onBackgroundImageChanged(file);
        }
    }

    /**
     * Forwards selected background color.
     *
     * @param c chosen color
     */
    @Override
    public final void onBackgroundColorChosen(Color c) {
        if ((panel.listener != null) && !panel.suppressEvents.get()) {
            panel.listener.onBackgroundColorChanged(c);
        }
    }

}
