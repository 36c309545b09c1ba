package app.core.connection;

import app.core.device.DeviceType;
import app.core.launcher.UpgradeItem;
import app.core.logging.Logger;
import app.network.packets.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

/**
 * One phone's socket: runs the TLS handshake and the hello, then reads one JSON object per line
 * (MessageReader) and writes one JSON object per line (send).
 *
 * The phone's first line is the hello:
 * {"type":"hello", "deviceName", "deviceId" (app instance name), "deviceIp", "platform" (ANDROID|IOS),
 *  "protocolVersion", "width", "height", "connectionRole" (1 main, 2 secondary), "sessionId",
 *  "upgrades":{"1":bool, "101":bool, ...}, "pagePath" (page to open first), "deeplink" (a message line to run once connected)}
 * The desktop answers {"type":"connected","sessionId"} and reports state 3 (connected). Later lines
 * {"type":"ready"} and {"type":"deeplink","pagePath"} go to onReady/onDeeplink, every other line to
 * onMessage. The end of the stream reports state 0; a hello that does not arrive within 20 s or
 * cannot be read reports state 993.
 */
public final class SocketThread extends Thread implements MessageListener {

    private static final int HELLO_TIMEOUT = 20000;

    private final SSLSocket socket;
    private final SocketListener listener;
    private MessageReader reader = null;
    private Writer out = null;
    private volatile boolean closed = false;

    public SocketThread(final SSLSocket socket, final SocketListener listener) {
        super("MobileConnectionSocket");
        this.socket = socket;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            this.socket.setSoTimeout(HELLO_TIMEOUT);
            this.socket.startHandshake();
            this.out = new OutputStreamWriter(this.socket.getOutputStream(), StandardCharsets.UTF_8);
            final JSONObject hello = new JSONObject(readLine(this.socket.getInputStream()));
            this.socket.setSoTimeout(0);
            this.onHello(hello);
        } catch (SocketTimeoutException e) {
            Logger.getInstance().warn("MultipleConnection", "The device did not complete the handshake in time");
            this.listener.onStateChanged(993);
            return;
        } catch (Exception e) {
            Logger.getInstance().warn("MultipleConnection", "Handshake with the device failed: " + e.getMessage());
            this.listener.onStateChanged(993);
            return;
        }

        try {
            this.reader = new MessageReader(this.socket.getInputStream(), this);
            this.reader.start();
            this.reader.join();
        } catch (IOException | InterruptedException e) {
            Logger.getInstance().warn("MultipleConnection", "Could not read from the device: " + e.getMessage());
        }
        if (!this.closed) {
            this.listener.onStateChanged(0);
        }
    }

    private void onHello(final JSONObject hello) {
        final String sessionId = hello.optString("sessionId", UUID.randomUUID().toString());
        DeviceType type;
        try {
            type = DeviceType.valueOf(hello.optString("platform", "UNKNOWN").toUpperCase());
        } catch (IllegalArgumentException e) {
            type = DeviceType.UNKNOWN;
        }
        this.listener.onDeviceInfo(hello.optString("deviceName", ""), hello.optString("deviceId", ""), hello.optString("deviceIp", ""), type,
            hello.optInt("protocolVersion", 1), hello.optInt("width", 1000), hello.optInt("height", 667), hello.optInt("connectionRole", 1), sessionId);

        final ArrayList<UpgradeItem> upgrades = new ArrayList<>();
        final JSONObject reported = hello.optJSONObject("upgrades");
        if (reported != null) {
            for (final String id : reported.keySet()) {
                upgrades.add(new UpgradeItem(id, reported.optBoolean(id, false)));
            }
        }
        this.listener.onUpgrades(upgrades);
        this.listener.onPendingNavigation(hello.optString("pagePath", ""), hello.optString("deeplink", ""));

        final JSONObject answer = new JSONObject();
        answer.put("type", "connected");
        answer.put("sessionId", sessionId);
        this.send(answer.toString(), false);
        this.listener.onStateChanged(3);
    }

    /** Reads one line byte by byte, so that nothing after it is taken from the stream. */
    private static String readLine(final InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            throw new IOException("the device closed the connection");
        }
        return line.toString(StandardCharsets.UTF_8).trim();
    }

    @Override
    public final void onMessage(final String message) {
        final JSONObject json = new JSONObject(message);
        switch (json.optString("type")) {
            case "ready":
                this.listener.onReady();
                break;
            case "deeplink":
                this.listener.onDeeplink(json.optString("pagePath", ""));
                break;
            default:
                this.listener.onMessage(message);
                break;
        }
    }

    /**
     * Send one message as one line.
     * @param message    JSON text
     * @param spaceAtEnd put a space after the message, before the line end
     */
    public final synchronized void send(final String message, final boolean spaceAtEnd) {
        if (this.out == null || this.closed) return;
        try {
            this.out.write(message);
            if (spaceAtEnd) {
                this.out.write(' ');
            }
            this.out.write('\n');
            this.out.flush();
        } catch (IOException e) {
            Logger.getInstance().warn("MultipleConnection", "Could not send to the device: " + e.getMessage());
        }
    }

    public final void sendPacket(final Packet packet) {
        this.send(packet.toJson().toString(), false);
    }

    /**
     * Close the socket; the reader stops and no further state is reported.
     */
    public final void shutdown() {
        this.closed = true;
        if (this.reader != null) {
            this.reader.stopReading();
        }
        try {
            this.socket.close();
        } catch (IOException e) {
            Logger.getInstance().warn("MultipleConnection", "Could not close the connection: " + e.getMessage());
        }
    }
}
