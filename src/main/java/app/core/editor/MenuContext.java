/*
 * Pairs a text field with a "..." button in a row held at 26 pixels high. The button passes this
 * whole object to the consumer, which can read or set the field through getInput and setInputText.
 * setColors styles both halves so that they join into one rounded pill.
 */
package app.core.editor;

import app.desktop.StringUtils;

import java.util.function.Consumer;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * The body field of a tag chip: a text field and an edit button that hands this field to the
 * callback.
 */
public final class MenuContext extends HBox {
    private final TextField input = new TextField();
    private final Button editButton = new Button("...");

    public MenuContext(Consumer<MenuContext> onEdit) {
        // Setting min, pref and max all to 26 keeps the row at that height whatever its children
        // ask for.
        setPrefHeight(26.0);
        setMaxHeight(26.0);
        setMinHeight(26.0);
        editButton.setOnAction(event -> {
            if (onEdit != null) {
                onEdit.accept(this);
            }
        });
        getChildren().addAll(input, editButton);
    }

    public TextField getInput() {
        return input;
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public void focusField() {
        StringUtils.focusLater(input, 80);
    }

    public void setColors(String background, String borderColor) {
        // The field rounds only its left corners and the button only its right ones, and the
        // button's 1-pixel left border in borderColor marks the seam between them.
        input.setStyle("-fx-background-color: " + background + ";-fx-background-radius: 10 0 0 10;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
        editButton.setStyle("-fx-background-color: " + background + ";-fx-background-radius: 0 10 10 0;-fx-text-fill: #ffffff;"
                + "-fx-border-width: 0px 0px 0px 1px;-fx-border-color: " + borderColor + ";");
    }
}
