/*
 * Builds four button suggestions for one application: start it, stop it, toggle start and stop
 * depending on whether its process runs, and a toggle that also brings it to the foreground. The
 * start action, stop action and running check are built once from the AppEntry and serialized into
 * several buttons. Each button is assembled with JsonSectionBuilder, wrapped in a Suggestion and
 * handed to the listener at once, so results arrive in that fixed order. The constructor registers
 * the preparation steps this analysis uses.
 */
package app.core.analysis.analyzers;

import app.actions.ifstatement.ConditionBuilder;
import app.actions.ifstatement.ExtendedIfStatement;
import app.actions.ifstatement.line.IfStatementLine;
import app.screen.actions.FocusCondition;
import app.screen.actions.ProcessParams;
import app.weldedex.RunWindowsAppsAction;
import app.modules.keyboard.action.FocusAction;
import app.core.launcher.AppEntry;
import app.core.analysis.AnalysisListener;
import app.core.analysis.Suggestion;
import app.core.hotkey.JsonSectionBuilder;
import app.core.prepare.ExeIconStep;
import app.core.prepare.ExeScanStep;
import app.core.state.StateRegistry;

import org.json.JSONObject;

/**
 * This analyzer provides base suggestions on how to setup a control to toggle an app on and off.
 * It doesnt provide complex commands or anything like that, it's just for "per app"-analysis.
 */
public final class AppToggleAnalyzer extends Analyzer {

    /**
     * Registers the executable scan step before the icon step, so callers reading
     * getSuggestionProviders see them in that order.
     */
    public AppToggleAnalyzer(int appType) {
        super(1);

        // Our way of analysis
        this.suggestionProviders.add(new ExeScanStep());
        this.suggestionProviders.add(new ExeIconStep());
    }

    @Override
    public final void analyze(AnalysisListener listener, AppEntry appEntry, JSONObject preparedAnalysisData) {

        // ---
        // Step 0: Prepare Actions:
        // ---

        // Start App:
        RunWindowsAppsAction startAppAction = new RunWindowsAppsAction();
        // The whole AppEntry is serialized into the start action, so the action carries the
        // entry's data rather than only a file name.
        startAppAction.setParam("kA", appEntry.toJson());
        startAppAction.setParam("kO", 2);

        // Stop App:
        ProcessParams stopAppAction = new ProcessParams();
        stopAppAction.setParam("kO", 0);
        // The process is matched by file name only: File.getName drops the directory, so an
        // executable in any folder ending in tool.exe yields tool.exe.
        stopAppAction.setParam("kTC", appEntry.getExecutableFile().getName());

        // Detect App running:
        ExtendedIfStatement appRunningCondition = new ExtendedIfStatement();
        IfStatementLine appIsRunning = new IfStatementLine();
        appIsRunning.setCheckType(4);
        // The state is looked up by name in the shared StateRegistry instance each time analyze
        // runs, and this one condition object is reused by both toggle buttons below.
        appIsRunning.setState(StateRegistry.getInstance().findStateByName("isProcessActive"));
        appIsRunning.setValue(appEntry.getExecutableFile().getName());
        appRunningCondition.getStatements().add(appIsRunning);

        // ---
        // Step 1. Button: App Start
        // ---
            JsonSectionBuilder startAppButton = new JsonSectionBuilder("button");
            startAppButton.addEntry("onPressed", startAppAction.toJson());
        
            Suggestion startAppSuggestion = new Suggestion();
            startAppSuggestion.setTitle("Start "+appEntry.getDisplayName());
            startAppSuggestion.setDescription("Start '"+appEntry.getDisplayName()+"' when you press this button.");
            startAppSuggestion.setType(2);
            // Type 2 makes typeName report Button, and 100 passes through the clamp in setPercent
            // unchanged.
            startAppSuggestion.setPercent(100);

        startAppSuggestion.setButton(startAppButton.toJson());
        listener.onResult(startAppSuggestion);

        // ---
        // Step 2. Button: App Stop
        // ---
            JsonSectionBuilder stopAppButton = new JsonSectionBuilder("button");
            stopAppButton.addEntry("onPressed", stopAppAction.toJson());

            Suggestion stopAppSuggestion = new Suggestion();
            stopAppSuggestion.setTitle("Stop "+appEntry.getDisplayName());
            stopAppSuggestion.setDescription("Stop '"+appEntry.getDisplayName()+"' when you press this button.");
            stopAppSuggestion.setType(2);
            stopAppSuggestion.setPercent(100);

        stopAppSuggestion.setButton(stopAppButton.toJson());
        listener.onResult(stopAppSuggestion);

        // ---
        // Step 3. Button: Start & Stop Toggle
        // ---
            JsonSectionBuilder toggleAppStartStopButton = new JsonSectionBuilder("button");

            // All five entries go under the same onPressed key in this order: running check, stop
            // action, a fresh ConditionBuilder, start action, FocusAction. The suggestion's
            // description below states the intended effect, so any change to the order must keep
            // it true.
            toggleAppStartStopButton.addEntry("onPressed", appRunningCondition.toJson());
            toggleAppStartStopButton.addEntry("onPressed", stopAppAction.toJson());
            toggleAppStartStopButton.addEntry("onPressed", new ConditionBuilder().toJson());
            toggleAppStartStopButton.addEntry("onPressed", startAppAction.toJson());
            toggleAppStartStopButton.addEntry("onPressed", new FocusAction().toJson());

            Suggestion toggleAppSuggestion = new Suggestion();
            toggleAppSuggestion.setTitle("Start & Stop "+appEntry.getDisplayName());
            toggleAppSuggestion.setDescription("This button will start "+appEntry.getDisplayName()+" when it isn't running. "+
                                                "It will stop it when it is already running.");
            toggleAppSuggestion.setType(2);
            toggleAppSuggestion.setPercent(100);

        toggleAppSuggestion.setButton(toggleAppStartStopButton.toJson());
        listener.onResult(toggleAppSuggestion);

        // ---
        // Step 4. Button: Start, Focus & Stop Toggle
        // ---
            // Detect App focused:
            ExtendedIfStatement focusedCondition = new ExtendedIfStatement();
            IfStatementLine focusedIsRunning = new IfStatementLine();
            focusedIsRunning.setCheckType(4);
            // Unlike the running check, this one compares the executable name against the state
            // named CurrentActiveWindowProcess.
            focusedIsRunning.setState(StateRegistry.getInstance().findStateByName("CurrentActiveWindowProcess"));
            focusedIsRunning.setValue(appEntry.getExecutableFile().getName());
            focusedCondition.getStatements().add(focusedIsRunning);

            FocusCondition isAppFocusedCondition = new FocusCondition();

            JsonSectionBuilder toggleAppStartStopFocusButton = new JsonSectionBuilder("button");

            // Entries go in this order: running check, foreground check and stop; then a
            // ConditionBuilder with FocusCondition and FocusAction; then another ConditionBuilder
            // with start and FocusAction. The description below states the intended three-way
            // behaviour.
            toggleAppStartStopFocusButton.addEntry("onPressed", appRunningCondition.toJson());
            toggleAppStartStopFocusButton.addEntry("onPressed", focusedCondition.toJson());
            
            toggleAppStartStopFocusButton.addEntry("onPressed", stopAppAction.toJson());

            toggleAppStartStopFocusButton.addEntry("onPressed", new ConditionBuilder().toJson());
            toggleAppStartStopFocusButton.addEntry("onPressed", isAppFocusedCondition.toJson());
            
            toggleAppStartStopFocusButton.addEntry("onPressed", new FocusAction().toJson());
            
            toggleAppStartStopFocusButton.addEntry("onPressed", new ConditionBuilder().toJson());
            toggleAppStartStopFocusButton.addEntry("onPressed", startAppAction.toJson());
            toggleAppStartStopFocusButton.addEntry("onPressed", new FocusAction().toJson());

            Suggestion toggleAppFocusSuggestion = new Suggestion();
            toggleAppFocusSuggestion.setTitle("Start, focus & Stop "+appEntry.getDisplayName());
            toggleAppFocusSuggestion.setDescription("Start '"+appEntry.getDisplayName()+"' when not already running, "+
                                                "focus the application when it is not the foreground & "+
                                                "Stop the application when it is the foreground application.");
            toggleAppFocusSuggestion.setType(2);
            toggleAppFocusSuggestion.setPercent(100);

        toggleAppFocusSuggestion.setButton(toggleAppStartStopFocusButton.toJson());
        // This is the last of the four results; the listener receives nothing further from this
        // analyzer.
        listener.onResult(toggleAppFocusSuggestion);
    }
}
