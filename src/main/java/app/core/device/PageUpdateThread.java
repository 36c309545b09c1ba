package app.core.device;

import app.core.connection.ConnectionManager;
import app.core.connection.MobileConnection;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends one message to the phones showing a page (given by path or name), off the caller's thread.
 */
public class PageUpdateThread extends Thread {

    private final MobileConnection connection;
    private String pageId = "";
    private JSONObject payload = new JSONObject();

    /**
     * @param connection the only phone to send to, or null for every phone showing the page
     */
    public PageUpdateThread(final MobileConnection connection) {
        super("PageUpdateThread");
        this.connection = connection;
    }

    public final void setPageId(final String pageId) {
        this.pageId = pageId;
    }

    public final void setPayload(final JSONObject payload) {
        this.payload = payload;
    }

    @Override
    public final void run() {
        for (final MobileConnection c : new ArrayList<>(ConnectionManager.getInstance().getConnections())) {
            if (this.connection != null && this.connection != c) continue;
            if (c.getCurrentPagePath().equalsIgnoreCase(this.pageId) || c.getCurrentPageName().equalsIgnoreCase(this.pageId)) {
                c.sendMessage(this.payload.toString(), false);
            }
        }
    }
}
