package app.core.events.buttons;

/**
 * A state display on a button of the page sent to a phone has a value to show.
 */
public class ButtonEvent {

    public final int row;
    public final int col;
    public final String value;
    public final String pageId;
    public final boolean active;

    public ButtonEvent(final int row, final int col, final String value, final String pageId, final boolean active) {
        this.row = row;
        this.col = col;
        this.value = value;
        this.pageId = pageId;
        this.active = active;
    }
}
