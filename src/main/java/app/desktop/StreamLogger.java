package app.desktop;

import app.core.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Drains one stream of a child process into the log, a line at a time, so the child never blocks on a
 * full pipe. The level "ERROR" logs as an error, any other level as info.
 */
public class StreamLogger extends Thread {

    private final InputStream stream;
    private final String level;
    private final String tag;

    public StreamLogger(InputStream stream, String level, String tag) {
        this.stream = stream;
        this.level = level;
        this.tag = tag;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if ("ERROR".equals(level.trim())) {
                    Logger.getInstance().error(tag, line);
                } else {
                    Logger.getInstance().info(tag, line);
                }
            }
        } catch (IOException e) {
            Logger.getInstance().warn(tag, "Could not read the process output: " + e.getMessage());
        }
    }
}
