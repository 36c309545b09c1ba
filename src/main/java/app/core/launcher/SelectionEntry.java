package app.core.launcher;

/**
 * One selected control of a page: its cell and the button that was there when it was taken.
 */
public record SelectionEntry(ActionContext position, ButtonList button) {
}
