package app.weldedex;

import app.core.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Reads the whole output of a child process on its own thread and hands the text collected so
 * far to the consumer after each line.
 */
public class OutputCollector extends Thread {

    private final InputStream stream;
    private final Consumer<String> consumer;

    public OutputCollector(InputStream stream, Consumer<String> consumer) {
        this.stream = stream;
        this.consumer = consumer;
        setDaemon(true);
    }

    @Override
    public void run() {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
                consumer.accept(text.toString());
            }
        } catch (IOException e) {
            Logger.getInstance().warn("PowerShell", "Could not read the process output: " + e.getMessage());
        }
    }
}
