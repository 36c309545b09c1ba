/*
 * Timer job that disconnects the listener's connection once its last recorded ping is over 21
 * seconds old, setting its state first.
 */
package app.core.connection;

import app.core.logging.Logger;

import java.util.TimerTask;

final class PingCheckTask extends TimerTask
{

    private MobileConnectionListener listener;

    PingCheckTask(MobileConnectionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // The limit is 10000 + 10000 + 1000 = 21000 ms: a ping at time 0 survives a check at 21000
        // but fails at 21001.
        if(this.listener.connection.lastPingTime + 10000L + 10000L + 1000L < System.currentTimeMillis())
        {
            this.listener.connection.setState(991);
            Logger.getInstance().info("MultipleConnection", "State Changed: Due to Ping Pong failed...");
            this.listener.connection.disconnect();
        }
    }
}
