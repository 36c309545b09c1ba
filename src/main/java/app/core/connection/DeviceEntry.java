package app.core.connection;

/**
 * Immutable pair of a session id and a display name, built either from a live connection or
 * directly from given values.
 */
public class DeviceEntry {

    private String id = null;
    private String displayName = null;

    public DeviceEntry(final String id, final String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Returns the live connection's entry when one matches the session id case-insensitively, so
     * the given display name is ignored in that case.
     */
    public static DeviceEntry getOrCreate(final String deviceSessionId, final String displayName) {
        final DeviceEntry device = ConnectionManager.getInstance().findDevice(deviceSessionId);
        if (device != null) return device;

        return new DeviceEntry(deviceSessionId, displayName);
    }

    /**
     * Get id of this device
     * @return sessionId of the device
     */
    public final String getId() {
        return id;
    }

    /**
     * Get the display name of this device
     * @return device name
     */
    public final String getDisplayName() {
        return displayName;
    }

    public final String getAccessCode() {
        return this.getId();
    }

    public final String getName() {
        return this.getDisplayName();
    }

    /**
     * Get string combination of device name and session ID
     * @return devicename [sessionId]
     */
    @Override
    public String toString() {
        return this.displayName + " [" + this.id + "]";
    }
}
