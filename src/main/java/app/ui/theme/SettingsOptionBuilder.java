/*
 * Collects the settings of one option through chained setters, then build() hands the builder
 * itself to ButtonModel, which can read the package-private fields. Unless set, an option is a
 * visible, editable text field with empty text and value, a no-op action handler and an empty
 * choice list. Several setters are alternate names for others.
 */
package app.ui.theme;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Builds one settings option (ButtonModel). value sets both the committed and the edited value.
 */
public final class SettingsOptionBuilder {

    /**
     * The default type falls into ControlFactory's default branch: title plus single-line field.
     */
    OptionType type = OptionType.TYPE_TEXTFIELD;
    String text = "";
    String description = "";
    /**
     * Label of the side button that TYPE_BUTTON_TEXTFIELD shows.
     */
    String actionLabel = "Request";
    String color = "#aaaaaa";
    /**
     * No method of this builder changes visible, so it stays true here.
     */
    boolean visible = true;
    boolean active = true;
    Object originalValue = "";
    Object value = "";
    /**
     * valueConsumer, errorConsumer and validator stay null unless onChange, onError or validator
     * is called.
     */
    Consumer<Object> valueConsumer;
    Consumer<Integer> errorConsumer;
    Function<Object, Integer> validator;
    /**
     * The no-op default means a button built without onAction does nothing when clicked.
     */
    EventHandler<ActionEvent> actionHandler = event -> {};
    /**
     * options() replaces this list with the caller's own list; it is not copied.
     */
    ArrayList<Object> options = new ArrayList<>();

    public SettingsOptionBuilder type(OptionType type) {
        this.type = type;
        return this;
    }

    public SettingsOptionBuilder text(String text) {
        this.text = text;
        return this;
    }

    public SettingsOptionBuilder title(String title) {
        // title is another name for text.
        return text(title);
    }

    public SettingsOptionBuilder description(String description) {
        this.description = description;
        return this;
    }

    public SettingsOptionBuilder value(Object value) {
        this.value = value;
        // Both fields get the same value, so it is the baseline and the pending value at once.
        this.originalValue = value;
        return this;
    }

    /** Returns 0 for a valid value, otherwise an error code that goes to onError. */
    public SettingsOptionBuilder validator(Function<Object, Integer> validator) {
        this.validator = validator;
        return this;
    }

    /** Gets the value when it is committed. */
    public SettingsOptionBuilder onChange(Consumer<Object> valueConsumer) {
        this.valueConsumer = valueConsumer;
        return this;
    }

    /** Gets the validator's error code when a commit fails. */
    public SettingsOptionBuilder onError(Consumer<Integer> errorConsumer) {
        this.errorConsumer = errorConsumer;
        return this;
    }

    public SettingsOptionBuilder onValidation(Consumer<Integer> errorConsumer) {
        // onValidation is another name for onError.
        return onError(errorConsumer);
    }

    public SettingsOptionBuilder onAction(EventHandler<ActionEvent> actionHandler) {
        this.actionHandler = actionHandler;
        return this;
    }

    public SettingsOptionBuilder buttonText(String actionLabel) {
        this.actionLabel = actionLabel;
        return this;
    }

    /** The choices of a drop-down box. */
    public SettingsOptionBuilder options(ArrayList<Object> options) {
        this.options = options;
        return this;
    }

    public SettingsOptionBuilder editable(boolean editable) {
        // editable sets active, which ControlFactory uses to disable buttons and lock fields.
        this.active = editable;
        return this;
    }

    public SettingsOptionBuilder color(String color) {
        this.color = color;
        return this;
    }

    public ButtonModel build() {
        // Passes this builder, with every field as set so far, to ButtonModel.
        return new ButtonModel(this);
    }
}
