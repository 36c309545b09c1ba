/*
 * Stand-in for the phone app: connects to the desktop's phone link (TLS with its own client
 * certificate, stubs/phone.p12), sends the hello SocketThread expects, prints every line the
 * desktop sends, and sends what is typed on stdin. It reports every upgrade as not bought.
 *
 * Run:  java -cp <org.json jar> stubs/Phone.java [--port 13145] [--host 127.0.0.1] [--name "Stand-in Phone"]
 *           [--id phone-1] [--session <id>] [--platform ANDROID|IOS] [--role 1|2] [--page <page path>]
 *           [--store stubs/phone.p12] [--password changeit-phone-link]
 * Type "help" for the commands.
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses "--key value" pairs over defaults, loads one PKCS12 store as both the client key and the
 * trusted certificates, completes a TLS handshake and sends the hello before anything else. A
 * daemon reader thread then passes each received line to received, which prints loadPage grids and
 * hands deviceCommand messages to command, while a timer pings every 10 s as long as autoPing
 * holds and the stdin loop turns typed commands into JSON lines. The reader, the timer and stdin
 * all write through the synchronized sendLine on the shared out, which is set before either thread
 * starts. Open pop-ups wait in a locked queue until answer takes them.
 */
public class Phone {

    static final String HELP = String.join("\n",
        "commands:",
        "  page <page path>          ask for a page (getPage)",
        "  refresh                   ask for the page shown again (getPage getCurrentPage)",
        "  press <row> <col>         press a button of the page shown",
        "  ping                      send a ping now (with the battery level)",
        "  autoping on|off           ping every 10 s (on at start); off = the phone stops talking",
        "  battery <0-100>           battery level sent with the pings",
        "  state <charging|powerSaving|screenOn> <true|false>   report a device state",
        "  rotate <orientation> <width> <height>                report a rotation",
        "  answer <value>            answer the oldest open pop-up (status submitted)",
        "  cancel                    close the oldest open pop-up (status cancelled)",
        "  audio <file name>         ask for an audio file (done by itself on playAudioFile)",
        "  upgrades                  report the upgrades again (all not bought)",
        "  resolution <w> <h>        report the screen size",
        "  rename <instance name>    change the instance name (deviceIdUpdate)",
        "  ready                     tell the desktop the page is shown",
        "  deeplink <page path>      open a page by deeplink",
        "  close                     say goodbye and disconnect",
        "  quit                      drop the connection without a word");

    static Writer out;
    static int battery = 100;
    static volatile boolean autoPing = true;
    static final ArrayDeque<JSONObject> popups = new ArrayDeque<>();
    static final Map<String, ByteArrayOutputStream> audio = new HashMap<>();
    static final Map<String, Integer> audioChunks = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        opt.put("port", "13145");
        opt.put("host", "127.0.0.1");
        opt.put("name", "Stand-in Phone");
        opt.put("id", "phone-1");
        opt.put("platform", "ANDROID");
        opt.put("role", "1");
        opt.put("page", "");
        opt.put("store", "stubs/phone.p12");
        opt.put("password", "changeit-phone-link");
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        opt.putIfAbsent("session", "session-" + opt.get("id"));

        char[] pwd = opt.get("password").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(opt.get("store"))) {
            store.load(in, pwd);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pwd);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(opt.get("host"), Integer.parseInt(opt.get("port")));
        socket.startHandshake();
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        System.out.println("connected over " + socket.getSession().getProtocol() + " to " + opt.get("host") + ":" + opt.get("port"));

        JSONObject hello = new JSONObject();
        hello.put("type", "hello");
        hello.put("deviceName", opt.get("name"));
        hello.put("deviceId", opt.get("id"));
        hello.put("deviceIp", socket.getLocalAddress().getHostAddress());
        hello.put("platform", opt.get("platform"));
        hello.put("protocolVersion", 1);
        hello.put("width", 1080);
        hello.put("height", 1920);
        hello.put("connectionRole", Integer.parseInt(opt.get("role")));
        hello.put("sessionId", opt.get("session"));
        hello.put("upgrades", upgrades());
        hello.put("pagePath", opt.get("page"));
        hello.put("deeplink", "");
        send(hello);

        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    received(line.trim());
                }
            } catch (Exception e) {
                System.out.println("read ended: " + e.getMessage());
            }
            System.out.println("desktop closed the connection");
            System.exit(0);
        });
        reader.setDaemon(true);
        reader.start();

        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                if (autoPing) {
                    send(new JSONObject().put("type", "ping").put("battery", battery));
                }
            }
        }, 10000L, 10000L);

        System.out.println("type \"help\" for the commands");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 2);
            String rest = w.length > 1 ? w[1] : "";
            String[] a = rest.split("\\s+");
            try {
                switch (w[0]) {
                    case "": break;
                    case "help": System.out.println(HELP); break;
                    case "page": send(request("getPage", new JSONObject().put("pageId", rest))); break;
                    case "refresh": send(request("getPage", new JSONObject().put("pageId", "getCurrentPage"))); break;
                    case "press": send(request("press", new JSONObject().put("row", Integer.parseInt(a[0])).put("col", Integer.parseInt(a[1])))); break;
                    case "ping": send(new JSONObject().put("type", "ping").put("battery", battery)); break;
                    case "autoping": autoPing = rest.equals("on"); System.out.println("autoping " + (autoPing ? "on" : "off")); break;
                    case "battery": battery = Integer.parseInt(rest); System.out.println("battery " + battery); break;
                    case "state": send(new JSONObject().put("type", "deviceState").put("name", a[0]).put("value", Boolean.parseBoolean(a[1]))); break;
                    case "rotate": send(new JSONObject().put("type", "deviceRotation").put("orientation", Integer.parseInt(a[0]))
                        .put("screenWidth", Integer.parseInt(a[1])).put("screenHeight", Integer.parseInt(a[2])).put("isOnLoad", "0")); break;
                    case "answer": answer("submitted", rest); break;
                    case "cancel": answer("cancelled", ""); break;
                    case "audio": requestAudio(rest); break;
                    case "upgrades": send(new JSONObject().put("type", "supplyUpgradeInfo").put("upgrades", upgrades())); break;
                    case "resolution": send(new JSONObject().put("type", "supplyResolution").put("deviceWidth", Integer.parseInt(a[0])).put("deviceHeight", Integer.parseInt(a[1]))); break;
                    case "rename": send(new JSONObject().put("type", "deviceIdUpdate").put("value", rest)); break;
                    case "ready": send(new JSONObject().put("type", "ready")); break;
                    case "deeplink": send(new JSONObject().put("type", "deeplink").put("pagePath", rest)); break;
                    case "close": send(new JSONObject().put("type", "close")); Thread.sleep(500); socket.close(); return;
                    case "quit": socket.close(); return;
                    default: System.out.println("unknown command, type \"help\"");
                }
            } catch (RuntimeException e) {
                System.out.println("could not do that: " + e + " (type \"help\")");
            }
        }
        socket.close();
    }

    /** Every upgrade the desktop knows of, each not bought. */
    static JSONObject upgrades() {
        JSONObject u = new JSONObject();
        for (String id : new String[] {"1", "101", "201", "501", "601", "701"}) {
            u.put(id, false);
        }
        return u;
    }

    static JSONObject request(String cmd, JSONObject data) {
        return new JSONObject().put("cmd", cmd).put("data", data);
    }

    static void send(JSONObject message) {
        sendLine(message.toString());
    }

    static synchronized void sendLine(String line) {
        try {
            out.write(line + "\n");
            out.flush();
            System.out.println(">> " + line);
        } catch (Exception e) {
            System.out.println("could not send: " + e.getMessage());
        }
    }

    static void answer(String status, String value) {
        JSONObject popup;
        synchronized (popups) {
            // a pop-up whose time is up has closed by itself
            while ((popup = popups.poll()) != null && popup.getLong("closesAt") < System.currentTimeMillis()) {
                System.out.println("pop-up " + popup.getString("requestId") + " has timed out");
            }
        }
        if (popup == null) {
            System.out.println("no pop-up is open");
            return;
        }
        send(new JSONObject().put("type", "mobileDialogResult").put("requestId", popup.getString("requestId"))
            .put("status", status).put("value", value));
    }

    static void requestAudio(String fileName) {
        send(new JSONObject().put("type", "requestAudioFile").put("fileName", fileName));
    }

    static void received(String line) throws Exception {
        JSONObject m = new JSONObject(line);
        String type = m.optString("type");
        switch (type) {
            case "loadPage": {
                JSONObject page = m.getJSONObject("pageJson");
                System.out.println("<< loadPage \"" + page.optString("title") + "\" " + page.optString("path") + " " + page.optInt("columns") + "x" + page.optInt("rows"));
                JSONArray buttons = page.optJSONArray("buttons") != null ? page.getJSONArray("buttons") : new JSONArray();
                for (int i = 0; i < buttons.length(); i++) {
                    JSONObject cell = buttons.getJSONObject(i);
                    JSONObject button = cell.getJSONObject("button");
                    StringBuilder kinds = new StringBuilder();
                    JSONArray actions = button.optJSONArray("actions") != null ? button.getJSONArray("actions") : new JSONArray();
                    for (int j = 0; j < actions.length(); j++) {
                        kinds.append(j == 0 ? "" : ", ").append(actions.getJSONObject(j).optString("KEY_TYPE"));
                    }
                    System.out.println("   row " + cell.optInt("row") + " col " + cell.optInt("col") + ": \"" + button.optString("text") + "\" [" + kinds + "]");
                }
                return;
            }
            case "deviceCommand": {
                command(m.getString("msgType"), m.optJSONArray("arguments") != null ? m.getJSONArray("arguments") : new JSONArray());
                return;
            }
            default:
                System.out.println("<< " + (line.length() > 2000 ? line.substring(0, 2000) + "..." : line));
        }
    }

    /** Device commands: what a phone would do with each, told on stdout. */
    static void command(String event, JSONArray args) throws Exception {
        switch (event) {
            case "setBrightness": System.out.println("<< set the screen brightness to " + args.getInt(0) + "%"); break;
            case "openUrl": System.out.println("<< open the URL " + args.getString(0)); break;
            case "openApp": System.out.println("<< open the app " + args.getString(0)); break;
            case "showMenuBar": System.out.println("<< show the menu bar"); break;
            case "setClipboardText": System.out.println("<< clipboard text: " + args.getString(0)); break;
            case "useFlashlight": System.out.println("<< flashlight " + (args.getInt(0) == 0 ? "on" : "off")); break;
            case "useScreensaver": System.out.println("<< screensaver " + (args.getInt(0) == 0 ? "start" : "stop")); break;
            case "playAudioFile":
                System.out.println("<< play the audio file " + args.getString(0) + "; fetching it");
                requestAudio(args.getString(0));
                break;
            case "getYesNo": popup(args.getString(2), "yes/no", args.getString(1) + ": " + args.getString(0) + "  (answer yes|no, or cancel)", args.optInt(3)); break;
            case "getUserInput": {
                boolean typed = args.length() == 6;
                popup(args.getString(typed ? 4 : 3), "input" + (typed ? " (" + args.getString(3) + ")" : ""),
                    args.getString(1) + ": " + args.getString(0) + "  default \"" + args.getString(2) + "\"  (answer <text>, or cancel)", args.optInt(typed ? 5 : 4));
                break;
            }
            case "getSelection": popup(args.getString(3), "selection", args.getString(2) + ": " + args.getString(0) + "  choices " + args.getString(1)
                + "  default \"" + args.optString(5) + "\"  (answer <choice>, or cancel)", args.optInt(4)); break;
            case "audioFileStart": {
                JSONObject s = args.getJSONObject(0);
                audio.put(s.getString("fileName"), new ByteArrayOutputStream());
                audioChunks.put(s.getString("fileName"), s.getInt("totalChunks"));
                System.out.println("<< audio file " + s.getString("fileName") + ": " + s.getLong("fileSize") + " bytes in " + s.getInt("totalChunks") + " chunks");
                break;
            }
            case "audioFileChunk": {
                JSONObject c = args.getJSONObject(0);
                String name = c.getString("fileName");
                ByteArrayOutputStream data = audio.get(name);
                data.write(Base64.getDecoder().decode(c.getString("data")));
                System.out.println("<< audio chunk " + c.getInt("chunkIndex") + " of " + name);
                if (c.getInt("chunkIndex") == audioChunks.get(name) - 1) {
                    byte[] bytes = data.toByteArray();
                    StringBuilder hex = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                        hex.append(String.format("%02x", b & 0xFF));
                    }
                    System.out.println("   audio file complete: " + bytes.length + " bytes, sha256 " + hex
                        + (name.startsWith(hex.toString()) ? " (matches its name)" : " (does NOT match its name)"));
                }
                break;
            }
            case "audioFileError": System.out.println("<< audio file error: " + args.getJSONObject(0)); break;
            default: System.out.println("<< device command " + event + " " + args);
        }
    }

    static void popup(String requestId, String kind, String text, int timeout) {
        JSONObject p = new JSONObject().put("requestId", requestId).put("closesAt", System.currentTimeMillis() + timeout * 1000L);
        synchronized (popups) {
            popups.add(p);
        }
        System.out.println("<< POP-UP " + kind + " [" + requestId + ", " + timeout + " s]: " + text);
    }
}
