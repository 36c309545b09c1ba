package app.core.connection;

/**
 * How a phone reached the desktop.
 */
public enum TransportType {
    UNKNOWN,
    USB
}
