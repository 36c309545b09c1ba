/*
 * Callback for edits and clicks on a TagChip.
 */
package app.core.editor;

public interface TagChipListener {
    public abstract void onChipEdited(TagChip chip);
    public abstract void onChipClicked(TagChip chip);
}
