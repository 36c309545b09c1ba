/*
 * Callback for clicks and edits on a ControlledTag item.
 */
package app.core.editor;

public interface ItemListener {
    void onItemClicked(ControlledTag item);
    void onItemEdited(ControlledTag item);
}
