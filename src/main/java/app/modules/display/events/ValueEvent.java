package app.modules.display.events;

/**
 * A value display of the page sent to a phone has a text to show.
 */
public class ValueEvent {

    public final String pageId;
    public final String value;

    public ValueEvent(final String pageId, final String value) {
        this.pageId = pageId;
        this.value = value;
    }
}
