package app.core.analysis;

import app.core.actions.DialogOption;
import app.core.actions.OptionDialog;
import app.core.analysis.analyzers.AppToggleAnalyzer;
import app.core.analysis.analyzers.CliCommandAnalyzer;
import app.core.analysis.analyzers.DocumentationAnalyzer;
import app.core.launcher.AppEntry;
import app.core.logging.Logger;
import app.core.style.StyleProvider;
import app.desktop.EventBusHolder;
import app.desktop.UiStyle;
import app.service.messages.FileInfoMessage;
import app.integration.files.ResponseWaiter;
import app.frames.BaseStage;
import app.frames.Messages;

import com.google.common.eventbus.Subscribe;

import java.awt.MouseInfo;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Stage used to analyze applications.
 * 
 * <p>Allows the user to select an application, or a file, for analysis. The stage
 * runs the analyzers on a background thread, which may ask the user for input
 * through dialogs, and lists the results they report.</p>
 * 
 * <p>Analysis results are added incrementally as they arrive from the background thread.</p>
 */
public final class AnalyzeAppStage extends BaseStage {

    /** Flag set once an instance of the stage has been created. */
    public static AtomicBoolean active = new AtomicBoolean(false);

    // UI Element references
    private BorderPane rootPane = null;
    /**
     * Holds both installed and registered entries; an entry typed by hand only counts once it
     * becomes the combo value, not while it is just editor text.
     */
    private ComboBox<AppEntry> appSelector = null;
    private Button analyzeButton = null;
    private Button nextButton = null;
    private TableView<Suggestion> resultTable = null;
    private VBox progressBox = null;
    private Label statusLabel = null;
    private ProgressBar progressBar = null;
    private Label resultCountLabel = null;
    private HBox iconsBox;
    private ScrollPane iconsScroll;

    // Misc
    ArrayList<AppEntry> allApps = new ArrayList<>();
    /**
     * Every result received since the last analysis started; it is cleared on each new run and
     * decides whether the next button is enabled.
     */
    ArrayList<Suggestion> foundResults = new ArrayList<>();
    /**
     * Results added within the last 900 ms, which the cells may show highlighted; each entry is
     * removed again by a timer in addResult.
     */
    ArrayList<Suggestion> visibleResults = new ArrayList<>();
    /**
     * Set only by the file chooser and cleared when an application entry becomes the combo value,
     * so at most one of the two targets drives the next analysis.
     */
    private File manualFile = null;

    // Status management
    private boolean busy = false;

    // Analysis thread
    private AnalysisThread analysisThread = null;

    /**
     * Creates a new instance of the stage.
     */
    public AnalyzeAppStage() {
        // Set active state
        active.set(true);

        // Register for events
        EventBusHolder.getBus().register(this);

        // Stage setup
        this.initStyle(StageStyle.UNDECORATED);

        // Create root container pane
        StackPane rootContainer = new StackPane();

        // Apply styles, and bind stage
        UiStyle.applyStyles(rootContainer, this);

        /**
         * Main layout
         */
        rootPane = new BorderPane();

        // Title bar
        BorderPane titleBar = UiStyle.titleBarWithHandler(Messages.get("AnalyzeAppStage.window_title_analyze_application"), new TitleBarHandler(this));
        this.setTitleBar(titleBar);
        rootPane.setTop(titleBar);

        // Content container
        BorderPane content = rootPane;

        // Content layout
        VBox wrapper = new VBox();
        wrapper.setPadding(new Insets(15, 15, 15, 15));

        // Description label
        Label explanationLabel = new Label(Messages.get("AnalyzeAppStage.label_explanation"));
        explanationLabel.setWrapText(true);
        explanationLabel.setMaxWidth(Double.MAX_VALUE);
        explanationLabel.setStyle("-fx-text-fill: #c0c0c0; -fx-font-size: 13px;");
        wrapper.getChildren().add(explanationLabel);
        VBox.setMargin(explanationLabel, new Insets(0, 0, 15, 0));

        // Search row
        HBox searchBar = new HBox();
        searchBar.setAlignment(Pos.CENTER_LEFT);

        // Build list of all applications (installed + registered)
        allApps.clear();
        allApps.addAll(ResponseWaiter.getInstalledApps());
        allApps.addAll(ResponseWaiter.getRegisteredApps());
        Collections.sort(allApps);

        // ComboBox for selecting the target application
        ComboBox<AppEntry> combo = new ComboBox<>();
        combo.getStyleClass().add("SettingsComboBox");
        combo.setStyle("-fx-font-size: 14px;-fx-font-family: 'Poppins';");
        combo.setCellFactory(listView -> new AppCell(this));
        combo.getItems().addAll(allApps);
        combo.setEditable(true);
        combo.setMaxWidth(Double.MAX_VALUE);
        combo.setPromptText(Messages.get("AnalyzeAppStage.prompt_select_application"));

        // Build string converter
        combo.setConverter(new AppConverter(this));

        // Listen for application entry changes
        combo.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {

            // Skip if an app was selected
            AppEntry selected = combo.getSelectionModel().getSelectedItem();
            // Typing that exactly matches the selected entry's text, such as the converter writing
            // the selection back into the editor, must not refilter the list; otherwise picking an
            // item would narrow the items down to that one entry.
            if (selected != null) {
                if (selected.toString().equals(newValue)) {
                    updateAnalyzeButton();
                    return;
                }
            }

            // Filter apps
            Platform.runLater(() -> {
                // The editor text is read again inside runLater because it may have changed
                // between the event and this deferred run.
                String value = combo.getEditor().getText();
                ArrayList<AppEntry> filtered = new ArrayList<>();

                // Empty or blank input restores the full list; otherwise matching is a
                // case-insensitive substring test, so "cal" matches "Calculator".
                if (value == null || value.isBlank()) {
                    filtered.addAll(allApps);
                } else {
                    String lower = value.toLowerCase();
                    for (AppEntry entry : allApps) {
                        if (entry.toString().toLowerCase().contains(lower)) {
                            filtered.add(entry);
                        }
                    }
                }

                // Refresh combo box items
                combo.getItems().setAll(filtered);

                // Open dropdown if possible
                if (combo.isFocused() && !combo.isShowing() && filtered.size() > 0) {
                    combo.show();
                }

                // Update analyze button
                updateAnalyzeButton();
            });
        });

        // Listen for value changes
        combo.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Picking an application discards any earlier manual file; a null value leaves the
            // manual file in place, as happens when the file chooser clears the selection.
            if (newValue != null) {
                manualFile = null;
            }
            updateAnalyzeButton();
        });

        // Add combo box to search row
        this.appSelector = combo;
        HBox.setHgrow(combo, Priority.ALWAYS);
        searchBar.getChildren().add(combo);

        // Add manual selection button
        Button manualButton = new Button(Messages.get("AnalyzeAppStage.button_manual_file_selection"));
        manualButton.getStyleClass().add("panelButton");
        manualButton.setStyle(StyleProvider.getInstance().getStyle());
        manualButton.setPrefHeight(32);
        manualButton.setOnAction(e -> {
            FileChooser chooser = new FileChooser();
            chooser.setTitle(Messages.get("AnalyzeAppStage.filechooser_select_application"));
            File file = chooser.showOpenDialog(this);
            if (file != null) {
                this.manualFile = file;
                // The selection is cleared before the path is written, so the text listener sees
                // no selected entry, and the value listener's null case keeps manualFile set.
                combo.getSelectionModel().clearSelection();
                combo.getEditor().setText(file.getAbsolutePath());
                updateAnalyzeButton();
            }
        });

        searchBar.getChildren().add(manualButton);
        HBox.setMargin(manualButton, new Insets(0, 0, 1, 10));

        // Add row to content
        wrapper.getChildren().add(searchBar);

        // Analyze button
        analyzeButton = new Button(Messages.get("AnalyzeAppStage.button_analyze_application"));
        analyzeButton.getStyleClass().add("panelButton");
        analyzeButton.setStyle(StyleProvider.getInstance().getStyle());
        analyzeButton.setDisable(true);
        analyzeButton.setPrefHeight(32);

        // Add action to button
        analyzeButton.setOnAction(e -> {
            // Guards against a second run starting while a thread is still active, even if the
            // disabled state of the button is bypassed.
            if (busy) { return; }
            AppEntry target = appSelector.getValue();
            // An application entry takes priority over a manual file when both are set.
            if (target == null && manualFile == null) { return; }
            // All result lists and counters are reset before the new thread starts, so results
            // from an earlier run never mix with the new one.
            resultTable.getItems().clear();
            foundResults.clear();
            visibleResults.clear();
            updateResultCount();
            updateNextButton();
            setBusy(true);
            // Stage 0 shows the initializing text with an indeterminate bar until the thread
            // reports its first progress.
            updateProgress(0, 0, 0, 0, 0);

            // Start analysis depending on whether an application entry was selected
            if (target != null) {
                AppEntry entry = target;
                // Analysis still goes ahead if the entry details cannot be expanded; only a
                // warning is logged.
                if (!entry.expandInfo()) {
                    Logger.getInstance().warn("Smart Systems", "Could not expand application information, results may be severly reduced.");
                }
                entry.logInfo();
                analysisThread = new AnalysisThread(this, entry, new AppAnalysisListener(this));
                analysisThread.addTask(new AppToggleAnalyzer(1));
                analysisThread.start();
            } else {

                // Start analysis on the picked file: its folder is scanned for documents and exes
                AppEntry fileEntry = AppEntry.fromFile(manualFile);
                analysisThread = new AnalysisThread(this, fileEntry, new GenericAnalysisListener(this));
                analysisThread.addTask(new CliCommandAnalyzer(1));
                analysisThread.addTask(new DocumentationAnalyzer(1));
                analysisThread.start();                
            }
        });

        // Add button to content
        wrapper.getChildren().add(analyzeButton);
        VBox.setMargin(analyzeButton, new Insets(12, 0, 12, 0));

        // Progress section
        VBox progressSection = new VBox();
        statusLabel = new Label(Messages.get("AnalyzeAppStage.label_initializing"));
        statusLabel.setStyle("-fx-text-fill: #ffffff;");
        progressSection.getChildren().add(statusLabel);

        progressBar = new ProgressBar();
        progressBar.setMaxWidth(Double.MAX_VALUE);
        // A negative progress value makes the JavaFX bar indeterminate.
        progressBar.setProgress(-1);
        progressSection.getChildren().add(progressBar);
        VBox.setMargin(progressBar, new Insets(6, 0, 0, 0));

        // Hide progress display by default
        progressBox = progressSection;
        // Both visible and managed are turned off, so the hidden section also takes up no layout
        // space.
        progressBox.setVisible(false);
        progressBox.setManaged(false);

        wrapper.getChildren().add(progressBox);
        VBox.setMargin(progressBox, new Insets(0, 0, 12, 0));

        // Results header
        HBox header = new HBox();
        header.setAlignment(Pos.CENTER_LEFT);
        Label resultsLabel = new Label(Messages.get("AnalyzeAppStage.label_results"));
        resultsLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 14px; -fx-font-weight: bold;");
        header.getChildren().add(resultsLabel);
        resultCountLabel = new Label();
        resultCountLabel.setStyle("-fx-text-fill: #909090; -fx-font-size: 13px;");
        header.getChildren().add(resultCountLabel);
        HBox.setMargin(resultCountLabel, new Insets(0, 0, 0, 10));
        updateResultCount();
        wrapper.getChildren().add(header);
        VBox.setMargin(header, new Insets(0, 0, 6, 0));

        // Results table
        TableView<Suggestion> table = new TableView<>();

        // Column: Active
        TableColumn<Suggestion, Void> activeColumn = new TableColumn<>("");
        activeColumn.setMinWidth(45);
        activeColumn.setMaxWidth(45);
        activeColumn.setPrefWidth(45);
        activeColumn.setResizable(false);
        activeColumn.setSortable(false);
        activeColumn.setCellFactory(p -> new CheckBoxCell(this));
        table.getColumns().add(activeColumn);

        // Column: reliability
        TableColumn<Suggestion, String> reliabilityColumn = new TableColumn<>("Reliability");
        reliabilityColumn.setCellFactory(p -> new ReliabilityCell(this));
        reliabilityColumn.setMinWidth(50);
        table.getColumns().add(reliabilityColumn);

        // Column: type
        TableColumn<Suggestion, String> typeColummn = new TableColumn<>("Type");
        typeColummn.setCellFactory(p -> new TypeCell(this));
        typeColummn.setMinWidth(100);
        table.getColumns().add(typeColummn);

        // Column: title
        TableColumn<Suggestion, String> titleColumn = new TableColumn<>("Title");
        titleColumn.setCellFactory(p -> new TitleCell(this));
        titleColumn.setMinWidth(300);
        table.getColumns().add(titleColumn);

        // Column: description
        TableColumn<Suggestion, String> descriptionColumn = new TableColumn<>("Description");
        descriptionColumn.setCellFactory(p -> new DescriptionCell(this));
        descriptionColumn.setMinWidth(500);
        table.getColumns().add(descriptionColumn);

        // Placeholder
        table.setPlaceholder(new Label(Messages.get("AnalyzeAppStage.label_no_results")));

        // Style table
        table.getStyleClass().add("GenericTableView");
        table.setStyle(StyleProvider.getInstance().getStyle());
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Add row factory
        table.setRowFactory(view -> {
            ResultRow row = new ResultRow(this);
            row.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.SECONDARY) {
                    if (!row.isEmpty()) {
                        Suggestion data = row.getItem();
                        // A menu is only shown for rows that hold an item; it is created empty and
                        // gets no entries here.
                        ContextMenu menu = (data == null) ? null : new ContextMenu();
                        if (menu != null) {
                            menu.getStyleClass().add("GenericContextMenu");
                            menu.setStyle(StyleProvider.getInstance().getStyle());
                            // The AWT pointer location gives screen coordinates, which
                            // ContextMenu.show expects.
                            menu.show(row, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
                        }
                    }
                }
            });
            return row;
        });

        // Add table to UI
        this.resultTable = table;
        StackPane holder = new StackPane();
        holder.getChildren().add(this.resultTable);
        VBox.setVgrow(holder, Priority.ALWAYS);
        wrapper.getChildren().add(holder);

        // Icons header
        Label iconsLabel = new Label("Found Icons");
        iconsLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 14px; -fx-font-weight: bold;");
        wrapper.getChildren().add(iconsLabel);
        VBox.setMargin(iconsLabel, new Insets(12, 0, 6, 0));

        // Icons container
        iconsBox = new HBox(8);
        iconsBox.setAlignment(Pos.CENTER_LEFT);
        iconsBox.setPadding(new Insets(8));

        // Icons container scroll
        iconsScroll = new ScrollPane(iconsBox);
        iconsScroll.setFitToHeight(true);
        // Width is not fit, so icons stay in one row and scroll horizontally; height fits the
        // fixed 165 px, which leaves room for 128 px icons plus the 8 px padding.
        iconsScroll.setFitToWidth(false);
        iconsScroll.setHbarPolicy(javafx.scene.control.ScrollPane.ScrollBarPolicy.AS_NEEDED);
        iconsScroll.setVbarPolicy(javafx.scene.control.ScrollPane.ScrollBarPolicy.NEVER);
        iconsScroll.setPannable(true);
        iconsScroll.setPrefHeight(165);
        iconsScroll.setMinHeight(165);
        iconsScroll.setMaxHeight(165);

        // Add scroll to UI
        wrapper.getChildren().add(iconsScroll);

        // Next step button
        nextButton = new Button(Messages.get("General_next"));
        nextButton.setDisable(true);
        nextButton.getStyleClass().add("SettingsButtonColored");
        nextButton.setStyle("settingsButtonColor: #0077c9;settingsButtonColorHighlight: #0099c9;");
        nextButton.setOnAction(event -> {

            // Open dialog to request how the user wishes to proceed
            ArrayList<Suggestion> selected = new ArrayList<>(foundResults);
            AppEntry target = appSelector.getValue();
            OptionDialog drawer = new OptionDialog(this, Messages.get("AnalyzeAppStage.msg_title_do_what_with_found_results"),
                    Messages.get("AnalyzeAppStage.msg_body_do_what_with_found_results"), true,
                    new DialogOption(
                            Messages.get("AnalyzeAppStage.title_process_result_current_page"),
                            Messages.get("AnalyzeAppStage.desc_process_result_current_page"),
                            () -> {}
                    ),
                    new DialogOption(
                            Messages.get("AnalyzeAppStage.title_process_result_new_page"),
                            Messages.get("AnalyzeAppStage.desc_process_result_new_page"),
                            () -> {}
                    )
            );
            drawer.show();
        });

        // Add button to UI
        HBox nextRow = new HBox(nextButton);
        nextRow.setAlignment(Pos.CENTER_RIGHT);
        VBox.setMargin(nextRow, new Insets(12, 0, 0, 0));
        wrapper.getChildren().add(nextRow);

        /**
         * Final assembly and presentation
         */
        content.setCenter(wrapper);
        rootContainer.getChildren().add(this.rootPane);
        this.setTitle(Messages.get("AnalyzeAppStage.window_title_analyze_application"));
        Scene scene = new Scene(rootContainer, 1000, 800);
        scene.setFill(Color.valueOf("#1e1e1e"));
        this.setScene(scene);
    }

    /**
     * Returns the display text of an AppEntry.
     *
     * @param app application entry
     * @return display text
     */
    private static String describeApp(AppEntry app) {
        return app.toString();
    }

    /**
     * Updates the state of the analyze button.
     */
    private void updateAnalyzeButton() {
        if (analyzeButton == null) { return; }
        boolean hasAppEntry = (appSelector != null) && (appSelector.getValue() != null);
        boolean hasManualEntry = (manualFile != null);
        analyzeButton.setDisable(busy || (!hasAppEntry && !hasManualEntry));
    }

    /**
     * Updates progress UI elements.
     *
     * @param stage current stage index
     * @param step step index
     * @param stepCount step count
     * @param subStep sub step index
     * @param subStepCount sub step count
     */
    void updateProgress(int stage, int step, int stepCount, int subStep, int subStepCount) {
        if (stage == 0) {
            statusLabel.setText(Messages.get("AnalyzeAppStage.label_initializing"));
            this.progressBar.setProgress(-1);
            return;
        }

        if (stage == 1) {
            statusLabel.setText(formatStatus(Messages.get("AnalyzeAppStage.label_preparing"), step, stepCount, subStep, subStepCount));
            this.progressBar.setProgress(progressFraction(step, stepCount, subStep, subStepCount));
            return;
        }

        if (stage == 2) {
            statusLabel.setText(formatStatus(Messages.get("AnalyzeAppStage.label_analyzing"), step, stepCount, subStep, subStepCount));
            this.progressBar.setProgress(progressFraction(step, stepCount, subStep, subStepCount));
            return;
        }

        // Stage 99 is the completion signal sent by AnalysisThread; other stage values not handled
        // above leave the display unchanged.
        if (stage == 99) {
            statusLabel.setText(Messages.get("General.done"));
            this.progressBar.setProgress(1);
            this.resetBusy();
        }
    }

    /**
     * Formats the status label text.
     *
     * @param label label prefix
     * @param step step index
     * @param stepCount step count
     * @param subStep sub step index
     * @param subStepCount sub step count
     * @return formatted text
     */
    private static String formatStatus(String label, int step, int stepCount, int subStep, int subStepCount) {
        String out = label;
        // The step is shown one-based and capped at the count; for example step 2 of 5 shows as
        // "3/5".
        if (stepCount > 0) { out += " " + Math.min(step + 1, stepCount) + "/" + stepCount; }
        // The sub step only shows when there is more than one, and it is shown as given with no
        // +1; for example " - 4/10".
        if (subStepCount > 1) { out += " - " + Math.min(subStep, subStepCount) + "/" + subStepCount; }
        return out;
    }

    /**
     * Calculates a progress fraction for the progress bar.
     *
     * @param step step index
     * @param stepCount step count
     * @param subStep sub step index
     * @param subStepCount sub step count
     * @return progress value between 0 and 1, or -1 if there are no steps
     */
    private static double progressFraction(int step, int stepCount, int subStep, int subStepCount) {
        // With no step count the bar becomes indeterminate.
        if (stepCount <= 0) { return -1; }
        double subFraction = 0;
        // Step 1 of 4 with sub step 5 of 10 gives (1 + 0.5) / 4 = 0.375; both parts are clamped to
        // [0, 1].
        if (subStepCount > 1) { subFraction = Math.max(0, Math.min(1, subStep / (double) subStepCount)); }
        return Math.max(0, Math.min(1, (step + subFraction) / (double) stepCount));
    }

    /**
     * Adds a result to the result table.
     *
     * @param record suggestion record
     */
    public final void addResult(Suggestion record) {
        // It can be called from the analysis thread, so all table and list changes are moved to
        // the FX thread with runLater.
        if (record == null) { return; }
        Platform.runLater(() -> {
            resultTable.getItems().add(record);
            foundResults.add(record);
            visibleResults.add(record);
            resultTable.scrollTo(record);
            resultTable.refresh();
            updateResultCount();
            updateNextButton();

            // Remove the result from visibleResults after a short delay
            PauseTransition pause = new PauseTransition(Duration.millis(900));
            pause.setOnFinished(event -> {
                visibleResults.remove(record);
                resultTable.refresh();
            });
            pause.play();
        });
    }

    /**
     * Resets busy state when analysis completes.
     */
    private void resetBusy() {
        // This runs on whichever thread reports stage 99, so the busy check here is a fast exit
        // and the actual state change goes onto the FX thread.
        if (!busy) { return; }
        Platform.runLater(() -> { setBusy(false); });
    }

    /**
     * Updates UI states based on busy status.
     *
     * @param value busy flag
     */
    private void setBusy(boolean value) {
        // Busy shows the progress section and disables both the analyze and next buttons.
        this.busy = value;
        progressBox.setVisible(value);
        progressBox.setManaged(value);
        updateAnalyzeButton();
        updateNextButton();
    }

    /**
     * Updates the visible result count label.
     */
    private void updateResultCount() {
        if (resultCountLabel == null) { return; }
        int count = (resultTable == null) ? 0 : resultTable.getItems().size();
        // The message text is used as a format string with the table's row count as its single
        // argument.
        resultCountLabel.setText(String.format(Messages.get("AnalyzeAppStage.label_results_found"), count));
    }

    /**
     * Updates the state of the next button.
     */
    final void updateNextButton() {
        if (nextButton == null) { return; }
        nextButton.setDisable(busy || foundResults.size() == 0);
    }

    /**
     * Loads all received icons into the UI.
     */
    final void loadIcons() {
        // The icon list is read on the calling thread before the UI update is queued, so the FX
        // thread only works on this copy.
        ArrayList<String> icons = this.analysisThread.getIcons();
        Platform.runLater(() -> {
            iconsBox.getChildren().clear();
            for (String base64 : icons) {
                try {
                    byte[] data = Base64.getDecoder().decode(base64);
                    Image image = new Image(new ByteArrayInputStream(data));
                    // Data that decodes but is not a readable image is skipped quietly; Base64
                    // errors are caught below.
                    if (image.isError()) { continue; }
                    ImageView view = new ImageView(image);
                    view.setFitWidth(128);
                    view.setFitHeight(128);
                    view.setPreserveRatio(true);
                    view.setSmooth(true);
                    iconsBox.getChildren().add(view);
                } catch (IllegalArgumentException e) {
                    System.err.println("Could not decode icon...");
                }
            }
        });
    }

    /**
     * Handles file information messages.
     * 
     * @param message message containing file information
     */
    @Subscribe
    public final void onFileInfoReceivedMsg(FileInfoMessage message) {
        // Messages that arrive before any analysis has started are dropped; the thread only hands
        // them on while a provider is running.
        if (analysisThread != null) {
            analysisThread.forwardMessage(message.getPayload());
        }
    }

}
