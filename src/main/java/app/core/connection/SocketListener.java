package app.core.connection;

import app.core.device.DeviceType;
import app.core.launcher.UpgradeItem;

import java.util.ArrayList;

/**
 * Callbacks of a SocketThread: the handshake's device info, upgrades and pending navigation, the
 * connection state, and every line received after the handshake.
 */
public interface SocketListener extends MessageListener {

    void onStateChanged(int newState);

    void onDeviceInfo(String deviceName, String deviceId, String clientIp, DeviceType type, int protocolVersion, int width, int height, int connectionRole, String sessionId);

    void onUpgrades(ArrayList<UpgradeItem> upgrades);

    void onDeeplink(String page);

    void onPendingNavigation(String pendingPagePath, String pendingDeeplink);

    void onReady();
}
