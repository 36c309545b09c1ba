/*
 * Accepts TLS connections on a configured port on its own thread and hands each accepted socket to
 * the connection manager as a USB transport. The run method first builds a server socket from two
 * bundled classpath resources and a password, then loops on accept. If that setup fails, the loop
 * only logs and sleeps each second, because the socket is never rebuilt.
 */
package app.core.connection;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.desktop.StringUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public final class UsbConnectionListener extends Thread {

    /**
     * Stays null when setup in run fails, and the accept loop checks it on every pass.
     */
    private SSLServerSocket serverSocket = null;
    /**
     * Random tag written into the loop's log lines, which lets messages from separate listener
     * instances be told apart.
     */
    private String logTag = StringUtils.randomId();
    private int port = 13145;

    /**
     * Create a new receiver to catch all incoming USB connections
     */
    public UsbConnectionListener() {
        super("MultiConnectionManagerThreadUsb");
    }

    /**
     * Start the thread.
     */
    @Override
    public final void run() {
        // The port is read only when run starts, so a changed preference takes effect only in a
        // listener thread started later.
        this.port = Pref.getInstance().getPort();
        Logger.getInstance().info("MultipleConnection", "Starting service for listening for USB devices... (" + this.port + ")");

        // Check if we have compatible certificates and listen on them
        try {
            // getResourceAsStream returns null rather than throwing when a resource is absent.
            var fileInputStream =
                getClass().getResourceAsStream("/resources/tpc_icons_test_single_file.tpi");
            var jksfileInputStream =
                getClass().getResourceAsStream(
                    "/resources/tpc_icons_test_multiple_files_v2.tpi"
                );
            final var keystorePwd = StringUtils.getPassword();
            this.serverSocket = TlsServerFactory.createServerSocket(
                this.port,
                fileInputStream,
                jksfileInputStream,
                keystorePwd
            );
            // A zero timeout makes accept wait indefinitely for a client.
            serverSocket.setSoTimeout(0);
            // Connecting clients must present a certificate during the TLS handshake.
            serverSocket.setNeedClientAuth(true);
        } catch (UnknownHostException e) {
            Logger.getInstance()
                .error("MultipleConnection", "Could not create an incoming server for multiple connections (1): " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.getInstance()
                .error("MultipleConnection", "Could not create an incoming server for multiple connections (2): " + e.getMessage());
            e.printStackTrace();
        } catch (KeyManagementException e) {
            // Key and certificate failures are only printed, not logged, and they leave
            // serverSocket null.
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        // Start a loop and wait for incoming mobile devices
        while (true) {
            try {
                if (this.serverSocket != null) {
                    // Accept returns before the TLS handshake, which runs on first I/O or an
                    // explicit handshake call.
                    final var socket = (SSLSocket)this.serverSocket.accept();
                    // 1048576 bytes is 1 MiB per direction; the operating system treats these
                    // sizes as hints.
                    socket.setSendBufferSize(1048576);
                    socket.setReceiveBufferSize(1048576);
                    // Disables Nagle's algorithm, so small writes are sent at once instead of
                    // being batched.
                    socket.setTcpNoDelay(true);
                    ConnectionManager.getInstance().addSocket(socket, TransportType.USB);
                } else {
                    try {
                        Logger.getInstance().info("MultipleConnection", "Server is null... 11137 | " + this.logTag + " |");
                        // Waits one second per pass, so a failed setup logs once a second instead
                        // of spinning.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (SocketException exception) {
                // SocketException is an IOException, but it is caught first, so it is logged and
                // the loop keeps accepting.
                Logger.getInstance()
                    .error("MultipleConnection", "Server - Socket exits: " + exception.getMessage() + " | " + exception.getLocalizedMessage());
            } catch (SocketTimeoutException exception) {
                Logger.getInstance().error("MultipleConnection", "Socket timed out!");
                break;
            } catch (IOException exception) {
                // This branch ends the loop and the thread, as the timeout and general-exception
                // branches do, and no replacement listener is started here.
                Logger.getInstance().error("MultipleConnection", "Error: " + exception.getMessage() + " | " + exception.getLocalizedMessage());
                break;
            } catch (Exception exception) {
                Logger.getInstance().error("MultipleConnection", "Server running error: 11137 | " + this.logTag + " | " + exception.getMessage());
                break;
            }
        }
    }
}
