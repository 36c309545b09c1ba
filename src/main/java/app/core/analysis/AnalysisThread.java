package app.core.analysis;

import app.core.analysis.analyzers.Analyzer;
import app.core.dialog.DialogResult;
import app.core.dialog.MessageDialog;
import app.core.launcher.AppEntry;
import app.core.prepare.PrepareStep;
import app.desktop.JsonAccess;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thread used to start different analyzers for the selected application.
 */
public final class AnalysisThread extends Thread {

    private Stage stage = null;
    private AnalysisListener listener = null;
    private ArrayList<Analyzer> tasks = new ArrayList<>();
    /**
     * Step ids of providers that have already run, shared by all tasks so that a step provided by
     * several analyzers only runs once.
     */
    private ArrayList<Integer> completedIds = new ArrayList<>();
    private JSONObject options = new JSONObject();
    /**
     * The provider currently running; forwardMessage sends input to it, and it is null between and
     * after provider runs.
     */
    private PrepareStep currentHandler = null;
    private AppEntry app = null;

    /**
     * Creates a new instance of this class.
     * 
     * @param stage contains a reference to the current stage
     * @param app entry to analyze
     * @param listener listener implementation that reports progress and results to the UI
     */
    public AnalysisThread(Stage stage, AppEntry app, AnalysisListener listener) {
        this.listener = listener;
        this.app = app;
        this.stage = stage;
    }

    /**
     * Adds a task for this thread to perform.
     * 
     * @param task task to add
     */
    public final void addTask(Analyzer task) {
        this.tasks.add(task);
    }

    @Override
    public final void run() {

        // Collect the dialogs to show, starting with the language selection
        ArrayList<MessageDialog> notices = new ArrayList<>();
        // The language dialog always comes first, followed by the notices of each task in task
        // order.
        MessageDialog languageDialog = new MessageDialog(1, 4, Messages.get("AnalyzeAppStage.interaction.msg_title_language_selection"), Messages.get("AnalyzeAppStage.interaction.msg_body_language_selection"), new ArrayList<>(List.of("English", "Dutch", "German", "French", "Spanish", "Other")));
        notices.add(languageDialog);
        for (var task : this.tasks) {
            if (task.hasNotices()) { notices.addAll(task.getNotices()); }
        }

        // Display notifications and collect results
        for (MessageDialog dialog : notices) {
            // Each dialog blocks this thread until the user answers, so the dialogs appear one
            // after another and before any provider runs.
            DialogResult result = dialog.show(this.stage).join();
            if (result != null) {
                // Only the language dialog's answer is stored in options; answers from other
                // dialogs are not kept. The result carries no dialog id, so the dialog is matched.
                if (dialog == languageDialog) {
                    this.options.put("appLanguage", result.getResponse());
                }
            }
        }

        // Execute each analyzers' suggestion providers
        for (var task : this.tasks) {
            if (task.hasSuggestionProviders()) {
                int idx = 0;
                for (var provider : task.getSuggestionProviders()) {
                    this.currentHandler = provider;
                    idx += 1;
                    // A skipped duplicate step still counts toward progress, so the bar keeps
                    // advancing.
                    if (!this.completedIds.contains(provider.getStepId())) {
                        provider.apply(this.app, this.options);
                        this.completedIds.add(provider.getStepId());
                    }
                    if (this.listener != null) {
                        // Reports stage 1 with a one-based idx out of this task's provider count;
                        // the count restarts for each task.
                        this.listener.onProgress(1, idx, task.getSuggestionProviders().size(), 1, 1);
                        this.listener.onUpdate();
                    }
                }
                this.currentHandler = null;
            }
        }

        // Start the analysis process for all tasks
        for (var task : this.tasks) {
            // Analysis only begins after every provider of every task has run, so each analyzer
            // sees the full options.
            task.analyze(this.listener, this.app, this.options);
        }

        // Indicate completion
        this.listener.onProgress(99, 0, 0, 0, 0);

    }

    /**
     * Forwards a message to the current handler.
     * 
     * @param message message to forward
     */
    public final void forwardMessage(Object message) {
        if (this.currentHandler != null) {
            this.currentHandler.setInput(message);
        }
    }

    /**
     * Retrieves all app icons picked up during analysis.
     * 
     * @return a list of base64 encoded icons (potentially empty, never {@code null})
     */
    public final ArrayList<String> getIcons() {
        ArrayList<String> result = new ArrayList<>();
        // Reads the app-icons/local/icons path in options, which the providers fill in; an absent
        // path produces an empty list.
        JSONArray arr = (this.options == null) ? null : JsonAccess.query(this.options, l -> {
            return l.navigate("app-icons", "local", "icons").asArray();
        });
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject tmp = arr.getJSONObject(i);
                if (tmp != null) {
                    if (tmp.has("base64")) {
                        // Entries without a "base64" key are skipped.
                        result.add(tmp.optString("base64"));
                    }
                }
            }
        }
        return result;
    }

}
