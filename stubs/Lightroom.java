/*
 * Stand-in for the Lightroom Classic plug-in that the desktop's LightroomConnection talks to.
 * The plug-in listens on two sockets on 127.0.0.1: the desktop writes to port 14157 and reads
 * from port 14158, one UTF-8 line per message. This stand-in answers the desktop's pings
 * (TPPING -> TPPONG, TPPING2 -> TPPONG2) on the reading socket, prints every other line the
 * desktop sends, and sends each line typed on stdin to the desktop, for example:
 *   IAc|Exposure|0.5      a develop value
 *   MOD|Develop           the current module
 *   E_CAT|/photos/My.lrcat the open catalogue
 *   E_PI|{"path":"/photos/a.jpg","width":6000,"height":4000,"rating":3}
 * Typing "quit" ends it. Run: java stubs/Lightroom.java
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Lightroom {

    /** The desktop's current reading socket (port 14158), or null while it is not connected. */
    private static PrintWriter toDesktop = null;

    public static void main(String[] args) throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket fromDesktopServer = new ServerSocket(14157, 5, local);
        ServerSocket toDesktopServer = new ServerSocket(14158, 5, local);
        System.out.println("Lightroom stand-in listening on 127.0.0.1:14157 (desktop writes) and 127.0.0.1:14158 (desktop reads)");

        Thread readerAccept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = toDesktopServer.accept();
                    PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                    synchronized (Lightroom.class) {
                        toDesktop = writer;
                    }
                    System.out.println("desktop connected to 14158 (it reads from here)");
                } catch (IOException e) {
                    System.out.println("accept 14158 failed: " + e.getMessage());
                    return;
                }
            }
        });
        readerAccept.setDaemon(true);
        readerAccept.start();

        Thread writerAccept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = fromDesktopServer.accept();
                    System.out.println("desktop connected to 14157 (it writes here)");
                    Thread t = new Thread(() -> readDesktop(socket));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    System.out.println("accept 14157 failed: " + e.getMessage());
                    return;
                }
            }
        });
        writerAccept.setDaemon(true);
        writerAccept.start();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            if (send(line)) {
                System.out.println("sent: " + line);
            } else {
                System.out.println("not sent, the desktop is not connected to 14158");
            }
        }
        System.exit(0);
    }

    /** Reads what the desktop writes: answers its pings and prints everything else. */
    private static void readDesktop(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.equalsIgnoreCase("TPPING")) {
                    send("TPPONG");
                } else if (line.equalsIgnoreCase("TPPING2")) {
                    send("TPPONG2");
                } else {
                    System.out.println("desktop says: " + line);
                }
            }
        } catch (IOException e) {
            // the desktop closed the socket
        }
        System.out.println("desktop closed 14157");
    }

    private static synchronized boolean send(String line) {
        if (toDesktop == null) {
            return false;
        }
        toDesktop.println(line);
        return !toDesktop.checkError();
    }
}
