/*
 * Callback that receives each message as a string.
 */
package app.core.connection;

public interface MessageListener {
    void onMessage(final String message);
}
