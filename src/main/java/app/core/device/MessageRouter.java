/*
 * Dispatches a phone request by its command text. "getPage" goes back to the connection's
 * handlePageRequest. "press" is checked against the page the connection currently shows and is
 * then run as that button's actions on a new ActionThread. Any other command is only logged.
 */
package app.core.device;

import app.core.actions.ActionThread;
import app.core.connection.MobileConnection;
import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.launcher.ButtonList;
import app.core.launcher.Message;
import app.core.launcher.Page;
import app.core.localstates.LocalStateRegistry;
import app.core.logging.Logger;
import app.core.pages.PageManager;

import java.util.ArrayList;

/**
 * Hands a phone request (Message) to the connection: a page request to handlePageRequest, a button
 * press to an ActionThread running that button's actions on the page the phone shows.
 */
public final class MessageRouter {

    private MessageRouter() {
    }

    public static void route(final Message msg, final MobileConnection connection) {
        switch (msg.getCommand()) {
            case "getPage":
                connection.handlePageRequest(msg);
                break;
            case "press":
                press(msg, connection);
                break;
            default:
                Logger.getInstance().warn("MultipleConnection", "Unknown request from device: " + msg.getCommand());
                break;
        }
    }

    private static void press(final Message msg, final MobileConnection connection) {
        // The press carries only a row and a column, so it is resolved against the page the
        // connection shows now, not against a page named in the message.
        final Page page = PageManager.getInstance().getPage(connection.getCurrentPagePath());
        final int row = msg.getData().optInt("row", -1);
        final int col = msg.getData().optInt("col", -1);
        // A missing row or col defaults to -1 and is rejected here, as is a position outside the
        // page's grid; e.g. row 4 on a page of 4 rows fails, because rows run 0 to 3.
        if (page == null || row < 0 || col < 0 || row >= page.getRowCount() || col >= page.getColumnCount()) {
            Logger.getInstance().warn("MultipleConnection", "Button press for a button not on the page shown: " + connection.getCurrentPagePath() + " " + row + "," + col);
            return;
        }
        // getButton takes the column first, the reverse of the row/col order used in the message
        // and the log.
        final ButtonList button = page.getButton(col, row);
        final ActionContext position = new ActionContext(col, row);
        final ActionContext2 context = new ActionContext2();
        // Stores the pressing phone's device id in the action context, so the actions can tell
        // which phone pressed.
        context.set(LocalStateRegistry.buttonPressedDeviceOriginId.id, connection.getDeviceId());
        Logger.getInstance().info("MultipleConnection", "Button " + row + "," + col + " pressed on " + page.getName() + " (" + connection.getDeviceName() + ")");
        // Each press starts its own thread, so the caller is not held up while the actions run;
        // the connection is handed over along with the page's name and id.
        new ActionThread(button.getActions(), new ArrayList<Class>(), page.getName(), position.toKey(), button.getLabel(), context, connection, page.getId()).start();
    }
}
