package app.logs;

import app.main.BaseScreen;
import app.main.MainWindow;
import app.core.actions.AlertDialog;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.core.style.StyleProvider;
import app.desktop.EventBusHolder;
import app.desktop.FileIo;
import app.desktop.StringUtils;
import app.desktop.TrayManager;
import app.desktop.UiStyle;
import app.frames.Messages;
import app.gui.logs.events.LogMessageEvent;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Log viewer screen: shows the log file, appends new lines as the tail loop reads them, and
 * filters lines by plain text or regex.
 */
@SuppressWarnings({"NullAway", "CanBeFinal"})
public final class LogScreen extends BaseScreen
{
    TextArea logTextArea;

    private Button regexButton;
    private TextField filterField;
    String filterText = "";
    boolean regexEnabled = false;
    // Byte offset in the log file up to which lines have been read; the tail loop only reads past
    // it.
    long filePosition = 0;
    private Thread tailThread = null;
    // Cleared by dispose so the tail loop ends after its current pass.
    private AtomicBoolean tailing = new AtomicBoolean(true);
    // Starts empty so matchesFilter can run before any filter has been typed; an empty pattern
    // matches every line.
    private Pattern filterPattern = Pattern.compile("");


    @SuppressWarnings("CanBeFinal")
    public LogScreen()
    {
        System.currentTimeMillis();

        // Registers this screen for LogMessageEvent; dispose unregisters it, so every instance
        // must be disposed.
        EventBusHolder.getBus().register(this);

        getStyleClass().add("generalTabBackground");
        setStyle(StyleProvider.get().getBackgroundStyle());

        logTextArea = new TextArea();
        if(TrayManager.isWindows())
            logTextArea.setStyle("-fx-text-fill: #eeeeee;" +
                    "-fx-font-family: Consolas;");
        else
            logTextArea.setStyle("-fx-text-fill: #eeeeee;" +
                    "-fx-font-family: Monospaced;");
        getChildren().add(logTextArea);
        VBox.setVgrow(logTextArea, Priority.ALWAYS); // Make TextArea expand vertically

        logTextArea.setText("Loading the log file... Please wait...");
        VBox.setMargin(logTextArea, new Insets(26, 20, 0, 20));

        final BorderPane bottomArea = new BorderPane();
        getChildren().add(bottomArea);
        VBox.setMargin(bottomArea, new Insets(8, 20, 8, 20));

        // Add button bar
        final HBox theLeftBox = new HBox(16);
        bottomArea.setLeft(theLeftBox);

        // Button to clear log
        final Button clearLogBtn = new Button(Messages.get("Logs.button_label_clear_log"));
        clearLogBtn.setStyle("-fx-font-size: 12;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-background-repeat: no-repeat;" +
                "-fx-background-position: center;" +
                "-fx-focus-color: transparent;" +
                "-fx-faint-focus-color: transparent; " +
                "-fx-border-color: #666666;" +
                "-fx-border-width: 1px 1px 1px 1px;" +
                "-fx-border-style: solid solid solid solid;" +
                "-fx-border-radius: 10 10 10 10;" +
                "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;" +
                "-fx-background-insets: 0, 1, 2;" +
                "-fx-background-color: #666666;" +
                "-fx-background-radius: 10 10 10 10;");
        // Clears the log and posts LogMessageEvent, which leads onRefreshLogMsg to empty the text
        // area.
        clearLogBtn.setOnAction(event -> {
            Logger.get().clearLog();
            EventBusHolder.getBus().post(new LogMessageEvent());
        });
        theLeftBox.getChildren().add(clearLogBtn);

        // Copy log data to clipboard
        final Button copyBtn = new Button(Messages.get("Logs.button_label_copy_log"));
        copyBtn.setStyle("-fx-font-size: 12;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-background-repeat: no-repeat;" +
                "-fx-background-position: center;" +
                "-fx-focus-color: transparent;" +
                "-fx-faint-focus-color: transparent; " +
                "-fx-border-color: #666666;" +
                "-fx-border-width: 1px 1px 1px 1px;" +
                "-fx-border-style: solid solid solid solid;" +
                "-fx-border-radius: 10 10 10 10;" +
                "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;" +
                "-fx-background-insets: 0, 1, 2;" +
                "-fx-background-color: #666666;" +
                "-fx-background-radius: 10 10 10 10;");
        // The file is read again on each click, so the clipboard gets the whole log, not only the
        // lines the current filter shows.
        copyBtn.setOnAction(event -> Platform.runLater(() -> {
            try {
                String logText = FileIo.readFile(Logger.logPath.toFile().getAbsolutePath(), Charset.forName("UTF-8"));
                Clipboard clipboard = Clipboard.getSystemClipboard();
                ClipboardContent content = new ClipboardContent();
                content.putString(logText);
                clipboard.setContent(content);

                AlertDialog.showInfo(MainWindow.MainWindow, Messages.get("Logs.msg_log_copied_clipboard"));
            } catch (IOException ex) {
                Logger.get().error("System", "Could not copy log to clipboard, reason: " + ex.getMessage());

                AlertDialog.showError(MainWindow.MainWindow,
                        Messages.format("Logs.err_cannot_copy",
                                Logger.logPath.toFile().getAbsolutePath()));
            }
        }));
        theLeftBox.getChildren().add(copyBtn);

        final HBox theRightBox = new HBox();
        bottomArea.setRight(theRightBox);


        regexButton = new Button("(.*)");
        UiStyle.setControlSize((Control) regexButton, 36, 28);
        // Toggling the mode clears the filter text, since a plain substring may not be a valid
        // regex.
        regexButton.setOnAction(event -> {
            this.filterText = "";
            filterField.setText("");
            regexEnabled = !regexEnabled;
            Pref.get().setLogRegexEnabled(regexEnabled);

            updateRegexButton();
            // Runs with the cleared filter, so the full log is scanned again under the new mode.
            applyFilter(filterText);
        });

        final Tooltip regexToolTip = new Tooltip(Messages.get("LogScreen.tooltip.toggle_regex"));
        regexToolTip.setShowDelay(Duration.millis(1));
        regexToolTip.setStyle("-fx-font-size: 12px;");
        regexButton.setTooltip(regexToolTip);

        // Restores the last mode from preferences before the button style is first set.
        this.regexEnabled = Pref.get().isLogRegexEnabled();
        updateRegexButton();
        theRightBox.getChildren().add(regexButton);
        HBox.setMargin(regexButton, new Insets(0, 6, 0, 0));

        filterField = new TextField();
        UiStyle.setControlSize(filterField, 170, 28);
        filterField.setPromptText(Messages.get("Logs.filter_label") + "...");
        filterField.setStyle("-fx-text-fill: #ffffff;" +
                "-fx-background-color: #313131; " +
                " -fx-background-repeat: no-repeat; " +
                " -fx-background-position: 5 5;" +
                "-fx-background-radius: 10;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-prompt-text-fill: derive(-fx-control-inner-background, -10%);");
        bottomArea.getChildren().add(filterField);
        // Every keystroke starts a new scan thread; scans can overlap.
        filterField.textProperty().addListener((observableValue, oldValue, newValue) -> applyFilter(newValue));
        theRightBox.getChildren().add(filterField);

        // The initial read runs on its own daemon thread so the UI thread is not blocked while a
        // large log is read.
        Platform.runLater(() -> {
            // read current log
            {
                System.err.println("init log");
                final LogTailTask task = new LogTailTask(this);
                final Thread TH_SYNC = new Thread(task);
                TH_SYNC.setDaemon(true);
                TH_SYNC.start();
            }
        });
    }

    // Styles the toggle and the prompt to match regexEnabled; the null checks cover calls made
    // before the controls exist.
    private void updateRegexButton()
    {
        Platform.runLater(() -> {
            if(regexEnabled)
            {
                {
                    if(regexButton != null)
                        regexButton.setStyle(
                                "-fx-background-color: #5a5a5a;" +
                                        "-fx-background-radius: 10;" +
                                        "-fx-text-fill: #ffffff; ");
                }

                if(filterField != null)
                    filterField.setPromptText(Messages.get("Logs.filter_label") + " (Regex)...");
            }
            else
            {
                {
                    if(regexButton != null)
                        regexButton.setStyle(
                                "-fx-background-color: #313131;" +
                                        "-fx-background-radius: 10;" +
                                        "-fx-text-fill: #ffffff; ");
                }

                if(filterField != null)
                    filterField.setPromptText(Messages.get("Logs.filter_label") + "...");
            }
        });
    }

    // In regex mode a text that is not a valid regex yet, such as an open group while typing,
    // keeps the last filter and its pattern.
    private void applyFilter(String filterText) {
        if (regexEnabled) {
            try {
                filterPattern = Pattern.compile(filterText);
            } catch (PatternSyntaxException e) {
                return;
            }
        }
        this.filterText = filterText;
        final FilterScanTask task = new FilterScanTask(this);
        final Thread TH_SYNC = new Thread(task);
        TH_SYNC.setDaemon(true);
        TH_SYNC.start();
    }


    @Override
    public void onEnter() {

    }

    @Override
    public void dispose()
    {
        EventBusHolder.getBus().unregister(this);
        this.tailing.set(false);
        logTextArea.clear();
        // From here logTextArea is null; updates queued later hit the catch blocks below instead
        // of the removed control.
        logTextArea = null;
        getChildren().clear();

        super.dispose();
    }


    @Subscribe
    public void onRefreshLogMsg(LogMessageEvent event) {
        logTextArea.clear();
    }


    // Polls the log every 100 ms from filePosition to its current length and appends the matching
    // lines on the FX thread.
    public void startTailing() {
        tailThread = new Thread(() -> {
            Path filePath = Logger.logPath;

            String stringBuffer = "";
            try (RandomAccessFile file = new RandomAccessFile(filePath.toFile(), "r")) {
                Logger.get().log("System", "Starting tailing log file for the Logs View screen...");

                while (tailing.get()) {
                    long fileLength = file.length();
                    // A file that has shrunk below filePosition, for example after clearLog, is
                    // read again from its start.
                    if (fileLength < filePosition)
                        filePosition = 0;
                    if (fileLength > filePosition) {
                        file.seek(filePosition);

                        // Read the new lines
                        String line;
                        while (file.getFilePointer() < fileLength) {
                            // RandomAccessFile.readLine maps each byte to one char, so multi-byte
                            // UTF-8 text comes out garbled here.
                            line = file.readLine();
                            if (this.regexEnabled) {
                                try {
                                    // In regex mode a blank filter shows every line; a failed
                                    // match also shows the line.
                                    if (!this.filterText.isBlank() && !matchesFilter(line))
                                        continue;
                                } catch(Exception ex) {
                                    // Matching failed: show the line unfiltered
                                }
                            } else {
                                // Plain mode is a case-insensitive substring test; for example the
                                // filter "err" keeps "ERROR: x".
                                if (!this.filterText.isBlank() && !line.toLowerCase().contains(this.filterText.toLowerCase()))
                                    continue;
                            }

                            stringBuffer += line + "\n";
                        }

                        final String msg = stringBuffer;
                        stringBuffer = "";

                        // Text area updates must run on the FX thread; the batch is copied into
                        // msg because stringBuffer is reused.
                        Platform.runLater(() -> {
                            try {
                                logTextArea.appendText(msg);
                            } catch (Exception ex) {
                                // The text area may already be disposed
                            }
                        });

                        StringUtils.sleep(100L);

                        // Saved only after the whole batch is read, so the next pass starts at the
                        // first unread byte.
                        filePosition = file.getFilePointer();
                    }
                    StringUtils.sleep(100L);
                }

                Logger.get().log("System", "Stopped tailing log file for the Logs View screen.");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        tailThread.setDaemon(true);
        tailThread.start();
    }


    // Uses find, not matches, so the pattern may match anywhere in the line.
    boolean matchesFilter(String line) {
        final Matcher matcher = filterPattern.matcher(line);
        return matcher.find();
    }
}
