package app.logs;

import app.core.logging.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.application.Platform;

/**
 * Reads the whole log again and shows the lines that pass the screen's filter. A scan whose
 * filter was changed again meanwhile shows nothing; the newer scan does.
 */
final class FilterScanTask implements Runnable {

    private final LogScreen screen;

    FilterScanTask(LogScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        final String filter = screen.filterText;
        final String text;
        try {
            text = filter(screen, new String(Files.readAllBytes(Logger.logPath), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        Platform.runLater(() -> {
            try {
                if (filter.equals(screen.filterText)) {
                    screen.logTextArea.setText(text);
                    screen.logTextArea.positionCaret(text.length());
                }
            } catch (Exception ex) {
                // The text area may already be disposed
            }
        });
    }

    /** The lines of the text that the screen's filter shows, as the tail loop tests them. */
    static String filter(LogScreen screen, String text) {
        StringBuilder shown = new StringBuilder();
        for (String line : text.split("\\R")) {
            if (line.isEmpty()) {
                continue;
            }
            if (!screen.filterText.isBlank()) {
                if (screen.regexEnabled) {
                    try {
                        if (!screen.matchesFilter(line)) continue;
                    } catch (Exception ex) {
                        // Matching failed: show the line unfiltered
                    }
                } else if (!line.toLowerCase().contains(screen.filterText.toLowerCase())) {
                    continue;
                }
            }
            shown.append(line).append('\n');
        }
        return shown.toString();
    }
}
