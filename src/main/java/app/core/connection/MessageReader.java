package app.core.connection;

import app.core.logging.Logger;
import app.desktop.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

public final class MessageReader extends Thread {

    private BufferedReader reader = null;
    private MessageListener listener = null;
    private boolean running = true;

    /**
     * Constructor to create a new thread that will read the input stream permanently
     * @param input Input stream to read from.
     * @param listener Listener that receives every line read
     */
    public MessageReader(final InputStream input, final MessageListener listener) {
        super("MobileConnectionReader");
        try {
            this.reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.listener = listener;
    }

    /**
     * Start the thread
     */
    @Override
    public final void run() {
        // The outer loop re-enters reading after an error that is not an IOException, since
        // stream, socket and SSL failures, the end of the stream and stopReading clear the running
        // flag.
        while (this.running) {
            try {
                String line;
                // Returns null at end of stream, which ends the inner loop and the reader.
                while ((line = this.reader.readLine()) != null) {
                    if (this.listener != null) {
                        // Called on this reader thread for every line, so a slow listener delays
                        // all further reads.
                        this.listener.onMessage(line);
                    } else {
                        Logger.getInstance().error("MultipleConnection", "Could not handle incoming message: Listener is null");
                    }

                }
                this.running = false;
            } catch (SocketException e) {
                Logger.getInstance().error("MultipleConnection", "Could not read from the connection (3): " + e.getMessage());
                e.printStackTrace();
                this.running = false;
            } catch (SSLException e) {
                Logger.getInstance().error("MultipleConnection", "It seems you are connection with an old version of Touch Portal. Please update your mobile device version of Touch Portal to 4 or higher.");
                e.printStackTrace();
                this.running = false;
            } catch (IOException exception) {
                Logger.getInstance().error("MultipleConnection", "Could not read from the connection (1): " + exception.getMessage());
                exception.printStackTrace();
                this.running = false;
            } catch (final Exception exception) {
                Logger.getInstance().error("MultipleConnection", "Could not read from the connection (2): " + exception.getMessage());
                exception.printStackTrace();
            }
            // Pause between read attempts so a stream that keeps failing does not spin the thread
            // at full speed.
            StringUtils.sleep(1L);
        }
    }

    /**
     * Stop the reader
     */
    public final void stopReading() {
        // Takes effect only after the current blocking readLine returns or throws.
        this.running = false;
    }
}
