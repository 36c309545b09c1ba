/*
 * Subclasses fill the protected lists of preparation steps and notice dialogs. Callers query those
 * lists through the has/get methods, and analyze reports its findings to the listener passed in.
 */
package app.core.analysis.analyzers;

import app.core.launcher.AppEntry;
import app.core.analysis.AnalysisListener;
import app.core.dialog.MessageDialog;
import app.core.prepare.PrepareStep;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base class for the analyzing modes/methods.
 */
public abstract class Analyzer {

    protected ArrayList<PrepareStep> suggestionProviders = new ArrayList();
    protected ArrayList<MessageDialog> notices = new ArrayList();

    public Analyzer(int appType) {
        // do nothing
    }

    public final boolean hasNotices() {
        return (this.notices.size() > 0);
    }
    public final ArrayList<MessageDialog> getNotices() {
        // Returns the field itself, not a copy, so a caller that modifies the list changes this
        // analyzer's notices.
        return this.notices;
    }

    public final boolean hasSuggestionProviders() {
        return (this.suggestionProviders.size() > 0);
    }
    public final ArrayList<PrepareStep> getSuggestionProviders() {
        return this.suggestionProviders;
    }

    public abstract void analyze(AnalysisListener listener, AppEntry appEntry, JSONObject preparedAnalysisData);
}
