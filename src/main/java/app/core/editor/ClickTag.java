package app.core.editor;

import app.core.state.State;
import app.core.state.StateRegistry;

import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.text.Font;

/**
 * A tag of a tag editor shown as a chip with the state's name; clicking it hands it to the
 * callback (which removes it).
 */
public final class ClickTag extends Label {
    private final String tagText;

    public ClickTag(String tagText, int index, Consumer<ClickTag> onClick, String color) {
        this.tagText = tagText;
        State state = StateRegistry.getInstance().findState(tagText.trim());
        setText(state != null ? state.getLabel() : tagText);
        setFont(new Font("Roboto", 13));
        setPadding(new Insets(1, 8, 1, 8));
        setStyle("-fx-text-fill: #ffffff;-fx-cursor: hand;-fx-background-radius: 10;-fx-background-color: " + color + ";");
        setOnMouseClicked(event -> {
            if (onClick != null) {
                onClick.accept(this);
            }
            event.consume();
        });
    }

    /** The tag as it stands in the text. */
    public String getTagText() {
        return tagText;
    }
}
