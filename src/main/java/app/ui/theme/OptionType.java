package app.ui.theme;

/**
 * The kind of control a settings option is shown as (see ControlFactory).
 */
public enum OptionType {
    TYPE_TEXT,
    TYPE_TEXT_LIST_ITEM,
    TYPE_BUTTON,
    TYPE_BUTTON_TEXTFIELD,
    TYPE_TEXTFIELD,
    TYPE_PASSWORD,
    TYPE_SWITCH,
    TYPE_DROPDOWNBOX,
    TYPE_FILE,
    TYPE_FOLDER,
    TYPE_MULTILINE_TEXT,
    TYPE_FILESAVE,
    TYPE_PLUGIN_BUTTON
}
