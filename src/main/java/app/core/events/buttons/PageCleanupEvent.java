package app.core.events.buttons;

/**
 * The page shown on a phone was deleted.
 */
public class PageCleanupEvent {

    public final String pageId;

    public PageCleanupEvent(final String pageId) {
        this.pageId = pageId;
    }
}
