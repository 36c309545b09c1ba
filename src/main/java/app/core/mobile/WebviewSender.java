package app.core.mobile;

import app.core.connection.MobileConnection;
import app.core.device.PageUpdateThread;

/**
 * Sends a web view message to the phones showing the page with the given title.
 */
public class WebviewSender extends PageUpdateThread {

    public WebviewSender(final MobileConnection connection) {
        super(connection);
    }

    public final void setTitle(final String title) {
        this.setPageId(title);
    }
}
