package app.modules.pages.actions;

import app.core.launcher.ActionContext2;

/**
 * Posted on the event bus when a phone goes to another page: the page's path and the local states
 * of the switch (page names and paths before and after, the phone's id).
 */
public class PageNavigationAction {

    private final String pagePath;
    private ActionContext2 context;

    public PageNavigationAction(final String pagePath) {
        this.pagePath = pagePath;
    }

    public final void setContext(final ActionContext2 context) {
        this.context = context;
    }

    public final String getPagePath() {
        return pagePath;
    }

    public final ActionContext2 getContext() {
        return context;
    }
}
