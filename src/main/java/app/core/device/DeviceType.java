package app.core.device;

/**
 * The phone's platform, as its hello reports it.
 */
public enum DeviceType {
    UNKNOWN,
    ANDROID,
    IOS
}
