/*
 * Each time the picker fires, copies its chosen color into the owning action as one packed RGB
 * int.
 */
package app.hue.action;

import app.desktop.ColorUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ColorPicker;

final class ColorPickerHandler implements EventHandler<ActionEvent> {

    private HueColorAction owner;

    private final ColorPicker colorPicker;

     ColorPickerHandler(HueColorAction action, ColorPicker picker) {
        owner = action;
        colorPicker = picker;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Converts through ColorUtils, since the owner stores an AWT-style int rather than a
        // JavaFX Color.
        java.awt.Color awtColor = ColorUtils.toAwt(colorPicker.getValue());
        // getRGB packs alpha, red, green and blue into one int, with alpha in the top byte.
        owner.color = awtColor.getRGB();
    }
}
