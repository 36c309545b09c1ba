package app.logs;

import app.core.logging.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.application.Platform;

/**
 * Shows the log as it is when the screen opens, then starts the tail loop from the end of what was
 * read.
 */
final class LogTailTask implements Runnable {

    private final LogScreen screen;

    LogTailTask(LogScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        byte[] data = new byte[0];
        try {
            if (Logger.logPath.toFile().isFile()) {
                data = Files.readAllBytes(Logger.logPath);
            }
        } catch (IOException e) {
            Logger.getInstance().error("System", "Could not read the log file: " + e.getMessage());
        }
        final String text = FilterScanTask.filter(screen, new String(data, StandardCharsets.UTF_8));
        screen.filePosition = data.length;
        Platform.runLater(() -> {
            try {
                screen.logTextArea.setText(text);
                screen.logTextArea.positionCaret(text.length());
            } catch (Exception ex) {
                // The text area may already be disposed
            }
            screen.startTailing();
        });
    }
}
