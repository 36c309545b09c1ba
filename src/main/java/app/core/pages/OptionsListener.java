package app.core.pages;

import app.core.editor.BrightnessSlider;

import java.io.File;

import javafx.scene.control.ComboBox;
import javafx.scene.paint.Color;

/**
 * Listener for page options panel changes.
 */
public interface OptionsListener {

    /**
     * Handles panel resize requests.
     *
     * @param width new width
     * @param height available height
     */
    void resize(int width, int height);

    /**
     * Handles page background grid toggle changes.
     *
     * @param on enabled state
     */
    void onGridEnabledChanged(boolean on);

    /**
     * Handles generic page setting updates.
     *
     * @param name setting name
     * @param value setting value
     */
    void onSettingChanged(String name, String value);

    /**
     * Handles page name updates.
     *
     * @param name page name
     */
    void onNameChanged(String name);

    /**
     * Handles background reset actions.
     */
    void onBackgroundReset();

    /**
     * Handles background image updates.
     *
     * @param file image file
     */
    void onBackgroundImageChanged(File file);

    /**
     * Handles background color updates.
     *
     * @param color background color
     */
    void onBackgroundColorChanged(Color color);

    /**
     * Handles grid dimensions updates.
     *
     * @param x units on X
     * @param y units on Y
     */
    void onGridSizeChanged(int x, int y);

    /**
     * Handles snap setting changes.
     *
     * @param enabled snap enabled
     */
    void onSnapChanged(boolean enabled);

    /**
     * Handles grid visibility updates.
     *
     * @param on visibility enabled
     */
    void onGridVisibilityChanged(boolean on);

    /**
     * Handles item swap requests between row/column indices.
     *
     * @param index1 first index
     * @param index2 second index
     * @param s1 first slider reference
     * @param s2 second slider reference
     */
    void onItemsSwapped(int index1, int index2, BrightnessSlider s1, BrightnessSlider s2);

    /**
     * Handles item move requests between row/column indices.
     *
     * @param fieldindex1 source index
     * @param fieldindex2 destination index
     * @param s1 first slider reference
     * @param s2 second slider reference
     */
    void onItemsMoved(int fieldindex1, int fieldindex2, BrightnessSlider s1, BrightnessSlider s2);

    /**
     * Handles requests to add or replace one grid item placeholder.
     *
     * @param firstIndex first index
     * @param secondIndex second index
     * @param source source slider
     */
    void onItemAdded(int firstIndex, int secondIndex, BrightnessSlider source);

    /**
     * Handles navigation combo updates.
     *
     * @param selectedName selected target
     * @param link selected link/reference
     * @param filenameF filename field
     */
    void onComboChanged(String selectedName, String link,
                        ComboBox<String> filenameF);
}
