package app.core.connection;

import app.core.logging.Logger;
import app.core.launcher.Page;
import app.core.pages.PageManager;
import app.core.state.State;
import app.core.state.StateGroup;
import app.core.state.StateRegistry;
import app.core.localstates.StateKey;
import app.core.localstates.VariableRegistry;
import app.core.config.ActionDefaults;
import app.core.actions.media.MediaType;
import app.core.launcher.ActionContext;
import app.core.utilities.Pref;
import app.core.mobile.connection.event.ConnectionsChangedEvent;
import app.core.mobile.WebviewSender;
import app.core.device.DeviceType;
import app.core.dialog.DialogFactory;
import app.desktop.EventBusHolder;
import app.frames.Messages;
import app.upgrade.FeatureCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton holding the live mobile connections and the saved list of device and
 * instance names.
 */
public class ConnectionManager {

    private static ConnectionManager instance = null;
    private AtomicBoolean updating = new AtomicBoolean(false);
    private ArrayList<MobileConnection> connections = new ArrayList<>();
    private ArrayList<DeviceConnectionType> devices = new ArrayList<>();

    private boolean multipleConnectionsActive = false;
    private boolean featureEnabled = true;
    private boolean everConnected = false;

    /**
     * Create the manager
     */
    private ConnectionManager() {
        this.featureEnabled = new FeatureCheck(1).isEnabled();
    }

    /**
     * Returns its instance
     *
     * @return self
     */
    public static ConnectionManager getInstance() {
        // Double-checked creation; the field is not volatile, so the check outside the lock relies
        // on the lock for safe publication.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
            // The flag makes only one caller load the devices, but other callers may get the
            // instance back before loading has finished.
            if (instance != null && instance.updating.compareAndSet(false, true)) {
                instance.loadDevices();
                instance.updating.set(false);
            }
        }
        return instance;
    }

    /**
     * The live connections, without creating the manager (empty while it does not exist yet)
     *
     * @return ArrayList of MobileConnection
     */
    public static ArrayList<MobileConnection> currentConnections() {
        final ConnectionManager manager = instance;
        return manager == null ? new ArrayList<>() : manager.connections;
    }


    /**
     * Load the registered devices. This loads it from file (preferences)
     */
    public final void loadDevices() {
        // Replaces the list with what preferences hold, then adds entries for names of current
        // connections.
        this.devices = Pref.getInstance().loadDeviceEntries();
        this.refreshConnections();
    }

    /**
     * Add entries for the device and instance names of every active connection
     */
    private void refreshConnections() {
        for (final MobileConnection connection : this.connections) {
            this.addConnectionEntry(connection.getDeviceName(), ConnectionType.CONNECTION_WITH_DEVICENAME);
            this.addConnectionEntry(connection.getDeviceId(), ConnectionType.CONNECTION_WITH_INSTANCENAME);
        }
    }

    /**
     * Add a new connection
     *
     * @param name Name of the connection (device or app instance name)
     * @param type Type of value (name or instance)
     */
    private void addConnectionEntry(final String name, final ConnectionType type) {
        boolean found = false;
        for (final DeviceConnectionType device : this.devices) {
            if (device.getName().equalsIgnoreCase(name))
                found = true;
        }
        if (!found) {
            // New entries carry an empty value, which getConnectionName returns as if nothing was
            // found.
            final DeviceConnectionType device = new DeviceConnectionType(name, type, "");
            this.devices.add(device);
        }
    }

    /**
     * Add a new client socket and start a connection.
     * If there is already a connection with the device,
     * this will just create another connection with the device.
     *
     * @param socket New client socket
     * @param type   Type of Connection
     */
    public final void addSocket(final SSLSocket socket, final TransportType type) {
        Logger.getInstance().info("MultipleConnection", "Incoming " + type.toString() + " connection, processing... " + socket.getInetAddress().getHostAddress());
        // => Check if there is already a device with the same IP address
        final MobileConnection existing = this.findConnectionByDevice(socket.getInetAddress().getHostAddress());
        // Only logs; a second connection from the same address is still added below.
        if (existing != null) {
            Logger.getInstance().info("MultipleConnection", "Active Connection object found for device, attempt will be ignored...");
        }

        // Added to the list before starting so it can be found while starting up.
        final MobileConnection connection = new MobileConnection(socket, type);
        this.connections.add(connection);
        connection.startConnection();
    }

    /**
     * Find a connection by the device ip address
     *
     * @param ip IP address to search for
     * @return Connection
     */
    private MobileConnection findConnectionByDevice(final String ip) {
        for (final MobileConnection c : this.connections) {
            if (c.getDeviceIp().equalsIgnoreCase(ip)) return c;
        }
        return null;
    }

    /**
     * Get the list of all active connections
     *
     * @return ArrayList of MobileConnection
     */
    public final ArrayList<MobileConnection> getConnections() {
        // Returns the live list itself, so callers see and can change later additions and
        // removals.
        return this.connections;
    }

    /**
     * Remove a connection from the list of connections
     *
     * @param connection MobileConnection object
     */
    public final void removeConnection(final MobileConnection connection) {
        this.connections.remove(connection);
        // Reloads from preferences, dropping any unsaved entries, and adds names for the remaining
        // connections.
        this.loadDevices();
        EventBusHolder.getBus().post(new ConnectionsChangedEvent());
        this.updateMultipleConnectionsState();
    }

    /**
     * Returns the list of devices.
     *
     * @return List of devices (+instance names)
     */
    public final ArrayList<DeviceConnectionType> getDevices() {
        // Returns the live list; changes persist only after saveDevices.
        return this.devices;
    }

    /**
     * Save devices to the preferences.
     */
    public final void saveDevices() {
        Pref.getInstance().saveDeviceEntries(this.devices);
    }

    /**
     * Method to return the connection name for the match name (instance or device name)
     *
     * @param name Name to search for
     * @return The unique name of the connection by name, if not found, an empty string
     */
    public final String getConnectionName(final String name) {
        for (final DeviceConnectionType device : this.devices) {
            // Instance-name entries are searched first, so they win over a device-name entry with
            // the same name.
            if (device.getType() == ConnectionType.CONNECTION_WITH_INSTANCENAME && device.getName().equalsIgnoreCase(name)) {
                return device.getValue();
            }
        }
        for (final DeviceConnectionType device : this.devices) {
            if (device.getType() == ConnectionType.CONNECTION_WITH_DEVICENAME && device.getName().equalsIgnoreCase(name)) {
                return device.getValue();
            }
        }
        // Empty string means no match, and also results from a matching entry whose value is
        // blank.
        return "";
    }

    /**
     * Get the page names currently shown on the connections, without duplicates
     *
     * @return List of page names
     */
    public final ArrayList<String> getConnectedDeviceNames() {
        final ArrayList<String> names = new ArrayList<>();
        for (final MobileConnection connection : this.connections) {
            // Order follows the connection list; page names of several connections appear once.
            if (!names.contains(connection.getCurrentPageName())) {
                names.add(connection.getCurrentPageName());
            }
        }
        return names;
    }

    /**
     * Send a page to the active connection
     *
     * @param page        The page to be send
     * @param specifyings Currently unused
     */
    public final void sendPageToActive(final Page page, final boolean specifyings) {
        if (page == null) return;
        final MobileConnection connection = this.getActiveConnection();
        if (connection != null) {
            connection.sendPage(page);
        }
    }

    /**
     * Return the connection that is set to active
     *
     * @return Active MobileConnection object
     */
    public final MobileConnection getActiveConnection() {
        for (final MobileConnection connection : this.connections) {
            // Role 1 marks the active connection; the first match is returned.
            if (connection.getConnectionRole() == 1) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Get the page name of the active connection
     *
     * @return name as string, empty if there is no active connection
     */
    public final String getActiveDeviceName() {
        final MobileConnection connection = this.getActiveConnection();
        if (connection == null) return "";
        return connection.getCurrentPageName();
    }

    /**
     * Send an image/region file to all connected devices.
     * @param type          Type of data, compared with the image type
     * @param icon          Name of the icon
     * @param file          File to use
     * @param btnX          X position of the button
     * @param btnY          Y position of the button
     * @param pageTitle     Page name to which the icon belongs
     */
    public final void sendImageFileToAll(final int type, final String icon, final File file, final int btnX, final int btnY, final String pageTitle) {
        for (final MobileConnection c : this.connections) {
            // The final flag is true only when the given type equals MediaType.IMAGE.
            c.sendImageFile(pageTitle, btnX, btnY, file, icon, (type == MediaType.IMAGE));
        }
    }

    /**
     * Send the default page to the connections currently showing the given page
     * @param defaultPageName Page name the connections are compared with
     */
    public final void sendDefaultPage(final String defaultPageName) {
        for (final MobileConnection c : this.connections) {
            // Only connections currently showing the given page are switched to the default page.
            if (c.getCurrentPageName().equalsIgnoreCase(defaultPageName))
                c.sendPage(PageManager.getInstance().getMainPage());
        }
    }

    /**
     * Send a page to the connections currently showing it, based on the page title
     * @param pageName Title of the page to use
     */
    public final void sendPageByName(final String pageName) {
        final Page newPage = PageManager.getInstance().getPage(pageName);
        if (newPage != null) {
            for (final MobileConnection c : this.connections) {
                if (c.getCurrentPageName().equalsIgnoreCase(pageName)) {
                    c.sendPage(newPage);
                }
            }
        }
    }

    /**
     * Send button info update to the connections showing the page
     * @param page          Page to use
     * @param id            ID of the button
     * @param flagToUpdate  Flag telling what to update
     */
    public final void sendButtonUpdate(final Page page, final int id, final int flagToUpdate) {
        for (final MobileConnection c : this.connections) {
            // Page titles are compared case-insensitively with each connection's current page.
            if (c.getCurrentPageName().equalsIgnoreCase(page.getTitle())) {
                c.sendButtonUpdate(page, id, flagToUpdate);
            }
        }
    }

    /**
     * The title of a page has been changed. Inform the connections about that so they can use the new title as well
     * @param oldTitle Old page title
     * @param newTitle New page title
     */
    public final void renamePage(final String oldTitle, final String newTitle) {
        for (final MobileConnection c : this.connections) {
            c.renamePage(oldTitle, newTitle);
        }
    }

    /**
     * A page background has changed, so send it to the devices
     * @param page Page object
     */
    public final void sendPageBackgroundToAll(final Page page) {
        for (final MobileConnection c : this.connections) {
            c.sendPageBackground(page);
        }
    }

    /**
     * The page has been deleted. Send a message to the connections about that
     * @param page Page object that has been deleted
     */
    public final void onPageDeleted(final Page page) {
        for (final MobileConnection c : this.connections) {
            c.onPageDeleted(page);
        }
    }

    public final boolean isMultipleConnectionsActive() {
        return this.multipleConnectionsActive;
    }

    public final void updateMultipleConnectionsState() {
        this.ensureFeatureEnabled();
        for (final MobileConnection connection : this.connections) {
            // True as soon as one connection is in state 3 with its device ready; everConnected
            // stays true from then on.
            if (connection.getState() == 3 && connection.isDeviceReady()) {
                this.multipleConnectionsActive = true;
                this.everConnected = true;
                return;
            }
        }
        this.multipleConnectionsActive = false;
    }

    private void ensureFeatureEnabled() {
        if (!this.featureEnabled) {
            // A disabled feature is checked again each time, so enabling it later takes effect
            // without a restart.
            this.featureEnabled = new FeatureCheck(1).isEnabled();
        }
    }

    public final void setFeatureEnabled(boolean enabled) {
        // Always sets true, regardless of the argument.
        this.featureEnabled = true;
    }

    public final boolean isFeatureEnabled() {
        return this.featureEnabled;
    }

    public final boolean hasEverConnected() {
        return this.everConnected;
    }

    public static boolean isFeatureAvailable(final int version) {
        final FeatureCheck check = new FeatureCheck(version);
        return check.isEnabled();
    }

    public static int getConnectionCount() {
        return Pref.getInstance().getConnectionCount();
    }

    public final void saveConnectionCount() {
        // Counts only connections that report being connected, not all entries in the list.
        int count = 0;
        for (final MobileConnection connection : this.connections) {
            if (connection.isConnected()) {
                count++;
            }
        }
        Pref.getInstance().saveConnectionCount(count);
    }

    public final void sendRefreshWebview(final String buttonId) {
        for(final MobileConnection c : this.connections) {
            // Uses the page each connection is showing; connections whose page or button is not
            // found are skipped.
            final Page activePage = PageManager.getInstance().getPage(c.getCurrentPageName());
            if(activePage == null) continue;
            final ActionContext action = activePage.findAction(buttonId);
            if(action != null) {
                // One sender thread is started per matching connection, each with its own payload.
                final WebviewSender sender = new WebviewSender(null);
                sender.setTitle(activePage.getTitle());
                final JSONObject payload = new JSONObject();
                payload.put("type","refreshWebview");
                payload.put("btnX", action.buttonX);
                payload.put("btnY", action.buttonY);
                payload.put("pageTitle", activePage.getTitle());

                sender.setPayload(payload);
                sender.start();
            }
        }
    }

    public final void sendLoadUrlWebview(final String buttonId, final String url) {
        for(final MobileConnection c : this.connections) {
            final Page activePage = PageManager.getInstance().getPage(c.getCurrentPageName());
            if(activePage == null) continue;
            final ActionContext action = activePage.findAction(buttonId);
            if(action != null) {
                final WebviewSender sender = new WebviewSender(null);
                sender.setTitle(activePage.getTitle());
                final JSONObject payload = new JSONObject();
                payload.put("type","loadUrlWebview");
                payload.put("btnX", action.buttonX);
                payload.put("btnY", action.buttonY);
                payload.put("webviewUrl", url);
                payload.put("pageTitle", activePage.getTitle());

                sender.setPayload(payload);
                sender.start();
            }
        }
    }

    public final boolean isDeviceConnected(final String controller) {
        // Compares against current page names of connections, not device ids.
        return this.getConnectedDeviceNames().contains(controller);
    }

    public final void sendBatteryMenu() {
        final StateGroup group = new StateGroup(Messages.get("Mobile.cat_main"));
        final StateGroup batteryLevel = new StateGroup(Messages.get("Mobile.menu_item.battery_level"));
        final StateGroup batteryCharging = new StateGroup(Messages.get("Mobile.menu_item.battery_is_charging"));
        final StateGroup screenOn = new StateGroup(Messages.get("Mobile.menu_item.is_screen_on"));
        final StateGroup energySaving = new StateGroup(Messages.get("Mobile.menu_item.is_energy_saving_on"));
        group.addGroup(batteryLevel);
        group.addGroup(batteryCharging);
        group.addGroup(screenOn);
        group.addGroup(energySaving);

        for(final MobileConnection connection : this.connections) {
            // Keys and variable names include the session id so each device gets its own states;
            // spaces become underscores in the variable name.
            final StateKey key = new StateKey("batteryLevel_" + connection.getSessionId(), Messages.get("Mobile.menu_item.prefix_battery_level").trim() + " " + connection.getDeviceId());
            key.category = Messages.get("Mobile.cat_main");
            key.scope = 1;
            key.variableName = "$BatteryLevel{" + connection.getSessionId().replace(" ", "_").trim() + "}";
            VariableRegistry.getInstance().register(key, "0");
            batteryLevel.addState(State.fromSettings(key));
            if(connection.hasDeviceState("charging")) {
                final Object isCharging = connection.getDeviceState("charging");
                if (isCharging != null) {
                    // The cast assumes the stored state is a Boolean; another type throws
                    // ClassCastException.
                    final boolean b = (Boolean) isCharging;
                    final StateKey keyBattery = new StateKey("batteryCharging_" + connection.getSessionId(), Messages.get("Mobile.menu_item.prefix_battery_charging").trim() + " " + connection.getDeviceId());
                    keyBattery.category =Messages.get("Mobile.cat_main");
                    keyBattery.scope = 1;
                    keyBattery.variableName = "$BatteryCharging{" + connection.getSessionId().replace(" ", "_").trim() + "}";
                    VariableRegistry.getInstance().register(keyBattery, "0");
                    // Boolean states are stored as "1" or "0".
                    VariableRegistry.getInstance().setValue(keyBattery.key, b ? "1" : "0");

                    batteryCharging.addState(State.fromSettings(keyBattery));
                }
            }

            if(connection.hasDeviceState("powerSaving")) {
                final Object powerSave = connection.getDeviceState("powerSaving");
                if (powerSave != null) {
                    final boolean b = (Boolean) powerSave;
                    final StateKey keyBattery = new StateKey("energySaving_" + connection.getSessionId(), Messages.get("Mobile.menu_item.prefix_powersaving").trim() + " " + connection.getDeviceId());
                    keyBattery.category = Messages.get("Mobile.cat_main");
                    keyBattery.scope = 1;
                    keyBattery.variableName = "$EnergySaving{" + connection.getSessionId().replace(" ", "_").trim() + "}";
                    VariableRegistry.getInstance().register(keyBattery, "0");
                    VariableRegistry.getInstance().setValue(keyBattery.key, b ? "1" : "0");
                    energySaving.addState(State.fromSettings(keyBattery));
                }
            }

            if(connection.hasDeviceState("screenOn")) {
                final Object powerSave = connection.getDeviceState("screenOn");
                if (powerSave != null) {
                    final boolean b = (Boolean) powerSave;
                    final StateKey keyBattery = new StateKey("screenOn_" + connection.getSessionId(), Messages.get("Mobile.menu_item.prefix_powersaving").trim() + " " + connection.getDeviceId());
                    keyBattery.category = Messages.get("Mobile.cat_main");
                    keyBattery.scope = 1;
                    keyBattery.variableName = "$ScreenOn{" + connection.getSessionId().replace(" ", "_").trim() + "}";
                    VariableRegistry.getInstance().register(keyBattery, "0");
                    VariableRegistry.getInstance().setValue(keyBattery.key, b ? "1" : "0");
                    screenOn.addState(State.fromSettings(keyBattery));
                }
            }
        }

        // Sorting happens after all connections are added so each group is ordered once.
        batteryLevel.sortStates(new String[]{"-"});
        batteryCharging.sortStates(new String[]{"-"});
        energySaving.sortStates(new String[]{"-"});
        screenOn.sortStates(new String[]{"-"});
        // Registers the whole tree under the "mobile" group after all groups are filled.
        StateRegistry.getInstance().addGlobalGroup("mobile", group, true);
    }

    public final ArrayList<DeviceEntry> getConnectedDevices() {
        final ArrayList<DeviceEntry> connectedDevices = new ArrayList<>();
        for(final MobileConnection connection : this.connections) {
            // The display name is the device id; the session id becomes the entry id.
            connectedDevices.add(new DeviceEntry(connection.getSessionId(), connection.getDeviceId()));
        }
        return connectedDevices;
    }

    public final DeviceEntry findDevice(final String sessionId) {
        for(final MobileConnection connection : this.connections) {
            if(connection.getSessionId().equalsIgnoreCase(sessionId)) {
                // Builds a new entry on each call, so callers get equal values but not the same
                // object.
                return new DeviceEntry(connection.getSessionId(), connection.getDeviceId());
            }
        }
        return null;
    }

    private void sendDeviceAction(final String sessionId, final String event, final Object data, final boolean iosSupported) {
        for(final MobileConnection c : this.connections) {
            if(c.getSessionId().equalsIgnoreCase(sessionId)) {
                // Actions not supported on iOS are skipped for iOS devices with an error log,
                // while other matching devices still receive them.
                if(c.getDeviceType() == DeviceType.IOS && !iosSupported) {
                    Logger.getInstance().error("Mobile", "The 'msgType' call on Device action is not available for iOS. Read the documentation for more information.");
                    continue;
                }
                final DialogFactory dialog = new DialogFactory(event);
                // A non-null argument is wrapped as the single element of the arguments array;
                // null sends no arguments.
                if(data != null) {
                    final JSONArray arr = new JSONArray();
                    arr.put(data);
                    dialog.setArguments(arr);
                }
                c.sendMessage(dialog.build(), false);
            }
        }
    }

    /**
     * Send a raw message to the devices with the given session id.
     * @param controller Session id of the device
     * @param message    Message to send
     */
    public final void sendMessageToDevice(final String controller, final String message) {
        for(final MobileConnection c : this.connections) {
            // Every connection with a matching session id receives the message, not just the
            // first.
            if(c.getSessionId().equalsIgnoreCase(controller)) {
                c.sendMessage(message, false);
            }
        }
    }

    /*** DEVICE ACTIONS ***/
    public final void setBrightness(final String controller, final int percentage) {
        this.sendDeviceAction(controller, "setBrightness", percentage, true);
    }

    public final void playAudioFile(final String controller, final String fileOrUrl) {
        this.sendDeviceAction(controller, "playAudioFile", fileOrUrl, true);
    }

    public final void openApp(final String controller, final String appurl) {
        this.sendDeviceAction(controller, "openApp", appurl, false);
    }

    public final void openUrl(final String controller, final String appurl) {
        this.sendDeviceAction(controller, "openUrl", appurl, true);
    }

    public final void showMenuBar(final String controller) {
        this.sendDeviceAction(controller, "showMenuBar", null, true);
    }

    public final void setClipboardText(final String controller, final String text) {
        this.sendDeviceAction(controller, "setClipboardText", text, true);
    }

    public final void useFlashlight(final String controller, final int timing) {
        this.sendDeviceAction(controller, "useFlashlight", timing, true);
    }

    public final void useScreensaver(final String controller, final int timing) {
        this.sendDeviceAction(controller, "useScreensaver", timing, true);
    }

    public final void requestUserInput(final String controller, final String text, final String headline, final String defaultValue, final String unit, final int timeout, final int type) {
        for(final MobileConnection c : this.connections) {
            if(c.getSessionId().equalsIgnoreCase(controller)) {
                final DialogFactory dialog = new DialogFactory("getUserInput");
                final JSONArray data = new JSONArray();
                data.put(text);
                data.put(headline);
                data.put(defaultValue);
                // Types other than 0, 1 and 2 add no type element, so the unit and timeout shift
                // one position earlier in the array.
                switch (type) {
                    case 0: data.put("text"); break;
                    case 1: data.put("date"); break;
                    case 2: data.put("password"); break;
                }

                data.put(unit);
                data.put(timeout);
                dialog.setArguments(data);
                c.sendMessage(dialog.build(), false);
            }
        }
    }

    public final void requestYesNo(final String controller, final String text, final String headline, final String unit, final int timeout) {
        for(final MobileConnection c : this.connections) {
            if(c.getSessionId().equalsIgnoreCase(controller)) {
                final DialogFactory dialog = new DialogFactory("getYesNo");
                // Argument order is text, headline, unit, timeout and must match what the device
                // expects.
                final JSONArray data = new JSONArray();
                data.put(text);
                data.put(headline);
                data.put(unit);
                data.put(timeout);
                dialog.setArguments(data);
                c.sendMessage(dialog.build(), false);
            }
        }
    }

    public final void requestSelection(final String controller, final String text, final String comma_values, final String headline, final String unit, final String separator, final int timeout) {
        for(final MobileConnection c : this.connections) {
            if(c.getSessionId().equalsIgnoreCase(controller)) {
                final DialogFactory dialog = new DialogFactory("getSelection");
                // The separator comes last, after the timeout, unlike the parameter order of this
                // method.
                final JSONArray data = new JSONArray();
                data.put(text);
                data.put(comma_values);
                data.put(headline);
                data.put(unit);
                data.put(timeout);
                data.put(separator);
                dialog.setArguments(data);
                c.sendMessage(dialog.build(), false);
            }
        }
    }

    public final void setMultipleConnectionsActive(final boolean active) {
        this.multipleConnectionsActive = active;
    }

    public final String findPagePath(final String name) {
        return this.getConnectionName(name);
    }

    public final String getPageForDevice(final String name) {
        return this.getConnectionName(name);
    }

    public final ArrayList<DeviceEntry> getDeviceEntries() {
        return this.getConnectedDevices();
    }

    public final void sendMessage(final String controller, final String message) {
        this.sendMessageToDevice(controller, message);
    }

    public final void setFlashlight(final String controller, final int timing) {
        this.useFlashlight(controller, timing);
    }

    public final void setScreensaver(final String controller, final int timing) {
        this.useScreensaver(controller, timing);
    }

    public final void requestAudioPlayback(final String controller, final String fileKey) {
        this.playAudioFile(controller, fileKey);
    }

    /*** POPUPS: the request id travels in the unit slot, the device answers with it ***/
    public final void showPopupUserInput(final String controller, final String requestId, final String title, final String message, final String defaultValue, final int timeout, final int type) {
        this.requestUserInput(controller, message, title, defaultValue, requestId, timeout, type);
    }

    public final void showPopupYesNo(final String controller, final String requestId, final String title, final String message, final int timeout) {
        this.requestYesNo(controller, message, title, requestId, timeout);
    }

    // The default value travels in the separator slot; the choices are comma separated.
    public final void showPopupSelection(final String controller, final String requestId, final String title, final String message, final String choices, final String defaultValue, final int timeout) {
        this.requestSelection(controller, message, choices, title, requestId, defaultValue, timeout);
    }

    /*** PAGE EDITOR ***/
    /** Sends the page again to the connections showing it; the editor names pages by their path. */
    public final void sendPageUpdate(final String pagePath) {
        final Page page = PageManager.getInstance().getPage(pagePath);
        if (page != null) {
            for (final MobileConnection c : this.connections) {
                if (pagePath.equalsIgnoreCase(c.getCurrentPagePath())) {
                    c.sendPage(page);
                }
            }
        }
    }

    public final void broadcastPageUpdate(final Page page, final int col, final int row) {
        this.sendButtonUpdate(page, col, row);
    }

    public final void notifyPageChanged(final Page page) {
        this.sendPageBackgroundToAll(page);
    }

    public final void updateConnectedPage(final String oldPath, final String newPath) {
        this.renamePage(oldPath, newPath);
    }

    /**
     * Remove the saved device entries mapped to a page and save the list
     *
     * @param pagePath Page the entries are mapped to
     */
    public final void removeDevice(final String pagePath) {
        this.devices.removeIf(device -> device.getValue().equalsIgnoreCase(pagePath));
        this.saveDevices();
    }
}
