/*
 * Draws an on/off switch as a pill-shaped HBox track holding a round Button knob. A click on the
 * knob or on the track flips the state, restyles the switch and then passes the new state to the
 * handler, if one is set. setOn changes the state and style without calling the handler.
 * updateStyle is where the state becomes the track colour and knob position.
 */
package app.core.editor;

import app.desktop.UiStyle;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

public final class ToggleSwitch extends HBox {
    private Button knob;
    private String offColor = "#333333";
    private String borderColor = "#505050";
    private String onColor = "#708090";
    private int width = 40;
    private int height = 20;
    private ToggleHandler listener;
    /**
     * Defaults to false, so a new switch starts off.
     */
    private boolean on;

    public ToggleSwitch(ToggleHandler listener) {
        this.listener = listener;
        build();
    }

    public ToggleSwitch(ToggleHandler listener, String borderColor, String offColor, String onColor) {
        this.listener = listener;
        this.offColor = offColor;
        this.borderColor = borderColor;
        this.onColor = onColor;
        build();
    }

    public ToggleSwitch(ToggleHandler listener, String borderColor, String offColor, String onColor, int width, int height) {
        this.listener = listener;
        this.offColor = offColor;
        this.borderColor = borderColor;
        this.onColor = onColor;
        this.width = 44;
        this.height = 22;
        build();
    }

    public void setListener(ToggleHandler listener) {
        this.listener = listener;
    }

    private void build() {
        UiStyle.setPaneSize(this,width,height);
        this.knob = new Button();
        knob.setOnAction(event -> {
            toggle();
            if (this.listener != null) listener.onValueChanged(on);
        });
        // The knob is 3 pixels smaller than the track height; with the default height of 20 it is
        // 17 square, with a radius of (int) 8.5 = 8.
        UiStyle.setControlSize(knob, height - 3, height - 3);
        this.knob.setStyle("-fx-background-color: white;"
            + "-fx-background-radius: " + (int) (0.5f * (height-3)));
        this.getChildren().add(this.knob);
        this.setOnMouseClicked(event -> {
            toggle();
            if (this.listener != null) listener.onValueChanged(on);
        });
        this.updateStyle();
    }

    private void toggle() {
        this.on = !this.on;
        this.updateStyle();
    }

    /**
     * Unlike a click, this does not notify the handler.
     */
    public void setOn(boolean on) {
        this.on = on;
        this.updateStyle();
    }

    private void updateStyle() {
        String color = on ? onColor : offColor;
        String style = "-fx-background-color: " + color + ";";
        style += "-fx-border-width: 1px 1px 1px 1px;";
        style += "-fx-border-color: " + borderColor + " " + borderColor + " " + borderColor + " " + borderColor + ";";
        style += "-fx-border-style: solid solid solid solid;";
        // Half the height rounds the ends. For the default 40 by 20 track the radius is 10, and
        // the on margin of 40 − 20 = 20 pushes the knob toward the right end.
        int rad = (int) (0.5f * height);
        style += "-fx-border-radius: "+rad+" "+rad+" "+rad+" "+rad+";";
        style += "-fx-background-radius: "+rad+" "+rad+" "+rad+" "+rad+";";
        style += "-fx-text-fill: #ffffff;";
        this.setStyle(style);
        if (on) {
            this.setMargin(this.knob, new Insets(0, 0, 0, this.width - this.height));
        } else {
            this.setMargin(this.knob, new Insets(0, 0, 0, 0));
        }
    }

    public boolean isOn() {
        return this.on;
    }

    public void setKnobTooltip(Tooltip tooltip) {
        this.knob.setTooltip(tooltip);
    }
}
