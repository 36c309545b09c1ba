package app.core.connection;

/**
 * A saved device entry: a device name or app instance name and the page mapped to it (blank when
 * none).
 */
public class DeviceConnectionType {

    private final String name;
    private final ConnectionType type;
    private String value;

    public DeviceConnectionType(final String name, final ConnectionType type, final String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }

    public final String getId() {
        return this.name;
    }

    public final String getLabel() {
        return this.name;
    }

    public final ConnectionType getType() {
        return this.type;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setPageName(final String pageName) {
        this.value = pageName;
    }
}
