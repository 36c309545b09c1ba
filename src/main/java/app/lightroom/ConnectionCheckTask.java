package app.lightroom;

import java.util.TimerTask;

/**
 * Pings Lightroom every time the timer runs it; the answers keep the link from timing out.
 */
final class ConnectionCheckTask extends TimerTask {

    private final LightroomConnection connection;

    ConnectionCheckTask(LightroomConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.sendMessage("TPPING");
    }
}
