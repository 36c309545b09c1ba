/*
 * Builds a single-line text input joined to a "+" button that inserts state placeholders into the
 * text. Pressing the button gathers states through StringUtils.getStates and shows a MenuFactory
 * menu at the mouse pointer. The chosen state's placeholder is inserted at the caret position
 * recorded when the field's focus last changed, and the field is then refocused. No colours are
 * applied until setColors is called.
 */
package app.core.editor;

import java.awt.MouseInfo;
import java.util.ArrayList;

import app.core.menu.MenuFactory;
import app.core.state.State;
import app.desktop.StringUtils;
import app.desktop.UiStyle;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

public final class TagInput extends HBox {
    private TextField input;
    private Button addButton;
    private String background;
    private String borderColor;
    /**
     * Updated whenever the field gains or loses focus; clicking the button takes focus away, so
     * this keeps the caret position from just before the click.
     */
    private int caretPosition = 0;
    public TagInput() {
        super();
        this.background = "#aa4466";
        this.borderColor = "#aa6688";
        this.input = new TextField();
        this.setPrefHeight(26.0);
        this.setMaxHeight(26.0);
        this.setMinHeight(26.0);
        (this.addButton = new Button("+")).setOnAction(event -> {
            ArrayList<State> list = StringUtils.getStates(this);
            ContextMenu contextMenu = MenuFactory.createMenu(list, state -> {
                input.insertText(caretPosition, state.getPlaceholder());
                focusField();
            }, true);
            // The position comes from AWT's pointer location, which is in screen coordinates, as
            // ContextMenu.show expects.
            contextMenu.show(addButton.getScene().getWindow(), 
                MouseInfo.getPointerInfo().getLocation().x, 
                MouseInfo.getPointerInfo().getLocation().y);
        });
        // Consuming the request suppresses the field's built-in context menu.
        this.input.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
        this.input.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
        	caretPosition = input.getCaretPosition();
        });
        this.getChildren().addAll(this.input, this.addButton);
    }
    public TextField getInput() {
        return this.input;
    }
    public void focusField() {
        StringUtils.focusLater(this.input, 80);
    }
    public void setInputText(String text) {
        this.input.setText(text);
        this.focusField();
    }
    /**
     * Rounded left corners on the field and right corners on the button make the pair look like
     * one control. Only the button's left border is drawn, as a divider in borderColor.
     */
    public void setColors(String background, String borderColor) {
        this.background = background;
        this.borderColor = borderColor;
        final String inputStyle = "-fx-background-color: " + this.background 
            + ";" 
            + "-fx-background-radius: 10 0 0 10;"
            + "-fx-border-width: 0px;" 
            + "-fx-text-fill: #ffffff;" 
            + "-fx-font-size: 13px;";
        this.input.setStyle(inputStyle);
        final String buttonStyle = "-fx-background-color: " + this.background
            + ";"
            + "\t-fx-pref-height: 26px;"
            + "\t-fx-min-height: 26px;"
            + "\t-fx-max-height: 26px;"
            + "\t-fx-pref-width: 26px;"
            + "-fx-font-size: 16;"
            + "-fx-padding: 0 0 0 0;"
            + "-fx-border-width: 0px 0px 0px 1px;"
            + "-fx-border-color: white white white " + this.borderColor + ";"
            + "-fx-border-style: hidden hidden hidden solid;"
            + "-fx-background-radius: 0 10 10 0;"
            + "-fx-text-fill: #ffffff;";
        this.addButton.setStyle(buttonStyle);
        UiStyle.setControlHeight(this.input,27);
        UiStyle.setControlHeight(this.addButton,26);
    }
}
