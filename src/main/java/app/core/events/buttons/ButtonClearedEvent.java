package app.core.events.buttons;

/**
 * A state display on a button of the page sent to a phone is inactive.
 */
public class ButtonClearedEvent {

    public final int row;
    public final int col;
    public final String pageId;

    public ButtonClearedEvent(final int row, final int col, final String pageId) {
        this.row = row;
        this.col = col;
        this.pageId = pageId;
    }
}
