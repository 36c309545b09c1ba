package app.core.mobile.connection.event;

/**
 * A phone connection was removed from the list of connections.
 */
public class ConnectionsChangedEvent {
}
