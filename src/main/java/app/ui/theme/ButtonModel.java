/*
 * Holds one settings option: its type, labels, a last-committed value and a pending edited value,
 * plus callbacks that validate and store it. Edits go through setValue, and isChanged compares
 * them with the committed value. commit saves the pending value, while revert discards it.
 */
package app.ui.theme;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public final class ButtonModel {

    private OptionType type = OptionType.TYPE_TEXTFIELD;
    private String text = "";
    private String description = "";
    private String actionLabel = "Request";
    private String color = "#aaaaaa";

    private boolean visible = true;
    private boolean active = true;
    private Object originalValue = "";
    private Object value = "";

    private Consumer<Object> valueConsumer;
    private Consumer<Integer> errorConsumer;
    private Function<Object, Integer> validator;
    private EventHandler<ActionEvent> actionHandler = event -> {};
    private ArrayList<Object> options;

    /**
     * Every field is copied from the builder, so the defaults declared above are replaced by the
     * builder's values, nulls included.
     */
    ButtonModel(SettingsOptionBuilder builder) {
        this.type = builder.type;
        this.text = builder.text;
        this.originalValue = builder.originalValue;
        this.value = builder.value;
        this.valueConsumer = builder.valueConsumer;
        this.validator = builder.validator;
        this.errorConsumer = builder.errorConsumer;
        this.options = builder.options;
        this.color = builder.color;
        this.actionHandler = builder.actionHandler;
        this.actionLabel = builder.actionLabel;
        this.visible = builder.visible;
        this.description = builder.description;
        this.active = builder.active;
    }

    /**
     * Plugin buttons succeed without validating or storing. For any other type, a null validator
     * counts as error code 0, and valueConsumer must then be non-null. For example, a validator
     * that returns 0 sends the value to valueConsumer and makes it the committed value, so
     * isChanged becomes false.
     */
    public boolean commit() {
        if (type == OptionType.TYPE_PLUGIN_BUTTON) {
            return true;
        }
        int error = 0;
        if (validator != null) {
            error = validator.apply(this.value);
        }

        if (error == 0) {
            valueConsumer.accept(this.value);
            this.originalValue = this.value;
            return true;
        }

        // On a nonzero code, both the pending and the committed values are kept, so isChanged
        // stays true and the caller can still revert.
        if (errorConsumer != null) {
            errorConsumer.accept(error);
        }

        return false;
    }

    public OptionType getType() {
        return type;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Object> getOptions() {
        return options;
    }

    public String getColor() {
        return color;
    }

    public EventHandler<ActionEvent> getActionHandler() {
        return actionHandler;
    }

    public void revert() {
        this.value = originalValue;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Calls equals on value, so value must be non-null here.
     */
    public boolean isChanged() {
        if (!this.value.equals(originalValue)) {
            return true;
        }

        return false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Nothing in this class reactivates an option once it is deactivated.
     */
    public void deactivate() {
        this.active = false;

    }

}
