package app.core.connection;

/**
 * Kind of a saved device entry: matched by the device name or by the app instance name.
 */
public enum ConnectionType {
    CONNECTION_WITH_DEVICENAME,
    CONNECTION_WITH_INSTANCENAME
}
