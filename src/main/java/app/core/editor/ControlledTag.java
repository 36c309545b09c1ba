/*
 * Shows one tag segment as an editable chip. The constructor strips the segment's prefix and
 * suffix from its text to get the value. It shows the prefix, without "$" and "{", as a label, the
 * value in a text field, and an "x" button. Gaining focus, each text change and the button are
 * reported to the callback, and getTagText rebuilds the tag from the stored prefix and suffix
 * around the field's current text.
 */
package app.core.editor;

import app.core.launcher.Segment;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

/**
 * A tag of a tag editor whose value is edited in place, e.g. the pattern of "$DateTimeCustom{..}":
 * the prefix as a label, the value in a field and a close button.
 */
public final class ControlledTag extends HBox {

    /** What the tag reports to its editor. */
    public interface ControlledTagCallback {
        void onDelete(ControlledTag tag);

        void onEditStart(ControlledTag tag);

        /**
         * Called on every change of the field's text, with the bare value only, without prefix and
         * suffix.
         */
        void onTokenCanChanged(ControlledTag tag, String newCan);

        void onTokenTooltipChanged(ControlledTag tag, String newTooltip);
    }

    private final String prefix;
    private final String suffix;
    private final TextField field = new TextField();

    public ControlledTag(Segment segment, int index, ControlledTagCallback callback, String color) {
        this.prefix = segment.getPrefix();
        this.suffix = segment.getSuffix();
        String text = segment.getText();
        String value = text;
        // The prefix is stripped only when the text starts with it; e.g. text "$X{abc}" with
        // prefix "$X{" and suffix "}" gives the value "abc".
        if (value.startsWith(prefix)) {
            value = value.substring(prefix.length());
        }
        // The suffix is removed only when the value ends with it, so a text lacking it keeps its
        // whole tail in the field.
        if (!suffix.isEmpty() && value.endsWith(suffix)) {
            value = value.substring(0, value.length() - suffix.length());
        }
        setStyle("-fx-background-radius: 10;-fx-background-color: " + color + ";");
        setSpacing(4);

        // Every "$" and "{" anywhere in the prefix is removed for display, so "$X{" shows as "X".
        Label label = new Label(prefix.replace("$", "").replace("{", ""));
        label.setFont(new Font("Roboto", 13));
        label.setStyle("-fx-text-fill: #ffffff;");
        label.setPadding(new Insets(2, 0, 2, 10));

        field.setText(value);
        field.setFont(new Font("Roboto", 13));
        field.setStyle("-fx-background-color: #00000044;-fx-text-fill: #ffffff;-fx-background-radius: 8;");
        // The field is sized to the value's length but never below 4 columns.
        field.setPrefColumnCount(Math.max(4, value.length()));
        // Only gaining focus (newValue true) reports the start of an edit; losing focus reports
        // nothing.
        field.focusedProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue && callback != null) {
                callback.onEditStart(this);
            }
        });
        field.textProperty().addListener((obs, oldValue, newValue) -> {
            if (callback != null) {
                callback.onTokenCanChanged(this, newValue);
            }
        });

        Button close = new Button("x");
        close.setStyle("-fx-background-color: transparent;-fx-text-fill: #ffffff;");
        close.setOnAction(event -> {
            if (callback != null) {
                callback.onDelete(this);
            }
        });
        getChildren().addAll(label, field, close);
    }

    /** The tag as it stands in the text, with the edited value. */
    public String getTagText() {
        // The prefix and suffix saved at construction are reused here, so editing can only change
        // the middle part of the tag.
        return prefix + field.getText() + suffix;
    }
}
