package app.core.connection;

import app.core.device.DeviceType;
import app.core.device.MessageRouter;
import app.core.device.connection.events.DeviceResolutionEvent;
import app.core.device.events.ConnectionStateEvent;
import app.core.launcher.Message;
import app.core.launcher.Page;
import app.core.launcher.UpgradeItem;
import app.core.localstates.VariableRegistry;
import app.core.logging.Logger;
import app.settings.panels.SecuritySettingsPage;
import app.core.pages.PageManager;
import app.desktop.EventBusHolder;
import app.desktop.StringUtils;

import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

final class MobileConnectionListener implements SocketListener
{

    final MobileConnection connection;
    private final SSLSocket socket;

    MobileConnectionListener(MobileConnection connection, SSLSocket socket)
    {
        this.connection = connection;
        this.socket = socket;
    }

    @Override
    public final void onStateChanged(int newState)
    {
        if(this.connection.state != newState)
        {
            if(newState == 3)
            {
                this.connection.lastPingTime = System.currentTimeMillis();
                this.connection.pingTimer.schedule(new PingCheckTask(this), 10000L, 10000L);

                if(this.connection.pendingDeeplink.isBlank())
                {
                    StringUtils.runDelayed(500, () ->
                    {
                        ConnectionManager.getInstance().loadDevices();
                        this.connection.handlePageRequest(null);
                        ConnectionManager.getInstance().saveConnectionCount();
                    });
                }
                else
                {
                    StringUtils.runDelayed(500, () ->
                    {
                        ConnectionManager.getInstance().loadDevices();
                        this.connection.handlePageRequest(null);
                        ConnectionManager.getInstance().saveConnectionCount();
                        Message m = Message.parse(this.connection.pendingDeeplink);
                        MessageRouter.route(m, this.connection);
                    });
                }

                this.connection.logConnectedDevice();
                this.connection.onDeviceConnected();
                // listed on the Security settings page, where it can be revoked
                SecuritySettingsPage.authorizeDevice(this.connection.getDeviceId(), this.connection.getDeviceName());

                if(MobileConnection.firstConnection.get())
                {
                    MobileConnection.firstConnection.set(false);
                }

                EventBusHolder.getBus().post(new ConnectionStateEvent(null));
            }
            else
            {
                if(newState == 993)
                {
                    Logger.getInstance().info("MultipleConnection", "State Changed: Due to timeout");
                    this.connection.disconnect();
                }
                else
                {
                    if(newState == 0)
                    {
                        Logger.getInstance().info("MultipleConnection", "Cleaning up connections...");
                        this.connection.disconnect();
                    }
                }
            }
        }

        this.connection.setState(newState);

    }

    @Override
    public final void onDeviceInfo(String deviceName, String deviceId, String clientIp, DeviceType type, int protocolVersion, int width, int height, int connectionRole, String sessionId)
    {
        this.connection.setDeviceName(deviceName);
        this.connection.setDeviceId(deviceId);
        this.connection.setDeviceIp(clientIp);
        this.connection.setActualIp(this.socket.getInetAddress().getHostAddress());
        this.connection.setDeviceType(type);
        this.connection.setProtocolVersion(protocolVersion);
        this.connection.setConnectionRole(connectionRole);
        this.connection.setResolution(width, height);
        this.connection.setSessionId(sessionId);
        if(connectionRole == 1)
        {
            EventBusHolder.getBus().post(new DeviceResolutionEvent(width, height));
        }
    }

    @Override
    public final void onUpgrades(ArrayList<UpgradeItem> upgrades)
    {
        this.connection.applyUpgrades(upgrades);

        boolean freeUpgrade = false;
        for(UpgradeItem f : upgrades)
        {
            int key = Integer.parseInt(f.getId());
            if(key == 1)
            {
                freeUpgrade = f.isEnabled();
            }
        }

        if(freeUpgrade)
        {
            ConnectionManager.getInstance().setMultipleConnectionsActive(true);
        }

        EventBusHolder.getBus().post(new ConnectionStateEvent(freeUpgrade));
    }

    @Override
    public final void onDeeplink(String page)
    {
        Page deepLinkPage = PageManager.getInstance().getPage(page);
        if(deepLinkPage == null)
        {
            Logger.getInstance().info("Pages", "Connection was opened with a deeplink but the provided Page does not exist. Please ensure the path is correct.");
            return;
        }

        this.connection.sendPage(deepLinkPage);
    }

    @Override
    public final void onPendingNavigation(String pendingPagePath, String pendingDeeplink)
    {
        this.connection.pendingPagePath = pendingPagePath;
        this.connection.pendingDeeplink = pendingDeeplink;
    }

    @Override
    public final void onMessage(String clientMessage)
    {
        this.connection.lastPingTime = System.currentTimeMillis();
        JSONObject jObj2 = new JSONObject(clientMessage);

        if(jObj2.has("type"))
        {
            switch(jObj2.getString("type"))
            {
                case "supplyUpgradeInfo":
                    try
                    {
                        JSONObject dynObj = new JSONObject(clientMessage);
                        this.connection.handleUpgradeInfo(dynObj);
                    }
                    catch(Exception e)
                    {
                        Logger.getInstance().warn("MultipleConnection", "Could not read incoming message: " + e.getMessage());
                    }
                    break;
                case "supplyResolution":
                    try
                    {
                        JSONObject dimens = new JSONObject(clientMessage);
                        this.connection.setResolution(dimens.optInt("deviceWidth", 1000), dimens.optInt("deviceHeight", 667));
                    }
                    catch(Exception e)
                    {
                        Logger.getInstance().warn("MultipleConnection", "Could not read incoming message: " + e.getMessage());
                    }
                    break;
                case "deviceIdUpdate":
                    try
                    {
                        new JSONObject(clientMessage);
                        String oldDeviceId = this.connection.getDeviceId();
                        this.connection.setDeviceId(jObj2.optString("value", this.connection.getDeviceId()));
                        Logger.getInstance().info("MultipleConnection", "Updated device id: " + oldDeviceId + " -> " + this.connection.getDeviceId());
                        ConnectionManager.getInstance().loadDevices();
                    }
                    catch(Exception e)
                    {
                        Logger.getInstance().warn("MultipleConnection", "Could not read incoming message: " + e.getMessage());
                    }
                    break;
                case "ping":
                    //pong...
                    this.connection.sendMessage(MobileConnection.PONG_MESSAGE.toString(), true);
                    if(jObj2.has("battery"))
                    {
                        int batteryLvl = jObj2.optInt("battery", -1);
                        this.connection.deviceStates.put("batteryLevel", batteryLvl);
                        VariableRegistry.getInstance().setValue("batteryLevel_" + this.connection.getSessionId(), Integer.toString(batteryLvl));
                    }
                    break;
                case "close":
                    this.connection.connectionRole = 0;
                    this.connection.disconnectWithReason("Received Close Call from client");
                    break;
                case "deviceState":
                    try
                    {
                        String key = jObj2.optString("name", "");
                        boolean firstSeen = !this.connection.deviceStates.containsKey(key);

                        Object value = jObj2.get("value");
                        this.connection.deviceStates.put(key, value);
                        if(firstSeen)
                        {
                            ConnectionManager.getInstance().sendBatteryMenu();
                        }
                        switch(key)
                        {
                            case "charging":
                                if(value instanceof Boolean)
                                {
                                    boolean val = (boolean) value;
                                    VariableRegistry.getInstance().setValue("batteryCharging_" + this.connection.getSessionId(), val ? "1" : "0");
                                }
                                else
                                {
                                    Logger.getInstance().warn("Mobile", "Failed to process charging state for connected mobile device.");
                                }
                                break;
                            case "powerSaving":
                                if(value instanceof Boolean)
                                {
                                    boolean val = (boolean) value;
                                    VariableRegistry.getInstance().setValue("energySaving_" + this.connection.getSessionId(), val ? "1" : "0");
                                }
                                else
                                {
                                    Logger.getInstance().warn("Mobile", "Failed to process energy saving state for connected mobile device.");
                                }
                                break;
                            case "screenOn":
                                if(value instanceof Boolean)
                                {
                                    boolean val = (boolean) value;
                                    VariableRegistry.getInstance().setValue("screenOn_" + this.connection.getSessionId(), val ? "1" : "0");
                                }
                                else
                                {
                                    Logger.getInstance().warn("Mobile", "Failed to process screen on state for connected mobile device.");
                                }
                                break;
                        }
                    }
                    catch(Exception e)
                    {
                        Logger.getInstance().warn("MultipleConnection", "Could not read process device state message: " + e.getMessage());
                    }
                    break;
                case "deviceRotation":
                    try
                    {
                        JSONObject dimens = new JSONObject(clientMessage);
                        this.connection.onDeviceRotated(dimens);
                    }
                    catch(Exception e)
                    {
                        Logger.getInstance().warn("MultipleConnection", "Could not read incoming message: " + e.getMessage());
                    }
                    break;
                case "mobileDialogResult":
                    String requestId = jObj2.optString("requestId");
                    String status = jObj2.optString("status");
                    String value = jObj2.optString("value");
                    app.mobile.audio.MobileAudioSender.getInstance().completeResponse(requestId, value, status);
                    break;
                case "requestAudioFile":
                    String audioFileName = jObj2.optString("fileName", "");
                    if(audioFileName.isBlank())
                    {
                        Logger.getInstance().warn("Mobile", "Received audio file request without a file name");
                    }
                    else
                    {
                        Logger.getInstance().info("Mobile", "Requested audio file");
                        app.mobile.audio.MobileAudioSender.getInstance().sendAudioFile(this.connection.sessionId, audioFileName);
                    }
                    break;
                default:
                    Logger.getInstance().warn("MultipleConnection", "Unknown Client message: " + clientMessage);
                    break;
            }
        }
        else
        {
            Message msg = Message.parse(clientMessage);
            MessageRouter.route(msg, this.connection);
        }

    }

    @Override
    public final void onReady()
    {
        this.connection.refreshElementStates();
    }
}
