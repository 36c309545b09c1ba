package app.integrations.obs.messages;

/**
 * A text-source button of the page sent to a phone has a text to show.
 */
public class ButtonTextEvent {

    public final int row;
    public final int col;
    public final String sourceName;
    public final String text;
    public final String sceneName;
    public final String pageId;

    public ButtonTextEvent(final int row, final int col, final String sourceName, final String text, final String sceneName, final String pageId) {
        this.row = row;
        this.col = col;
        this.sourceName = sourceName;
        this.text = text;
        this.sceneName = sceneName;
        this.pageId = pageId;
    }
}
