package app.features;

/**
 * The page last sent to a phone, with the page before it and the phone it went to.
 */
public final class MenuState {

    private static String pageId = "";
    private static String previousPageId = "";
    private static String deviceIp = "";
    private static String deviceName = "";
    private static String deviceId = "";

    private MenuState() {
    }

    public static synchronized void reset() {
        pageId = "";
        previousPageId = "";
        deviceIp = "";
        deviceName = "";
        deviceId = "";
    }

    public static synchronized void update(final String page, final String previousPage, final String ip, final String name, final String id) {
        pageId = page;
        previousPageId = previousPage;
        deviceIp = ip;
        deviceName = name;
        deviceId = id;
    }
}
