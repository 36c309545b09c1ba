package app.integrations.obs.messages;

/**
 * The page shown on a phone was deleted; its background goes with it.
 */
public class PageBackgroundEvent {

    public final String pageId;

    public PageBackgroundEvent(final String pageId) {
        this.pageId = pageId;
    }
}
