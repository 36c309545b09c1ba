package app.modules.tools;

import javafx.stage.Stage;

/**
 * The editor window of a RunPowershellScriptAction, opened by ActionUtils.openEditor.
 */
public class RunPowershellScriptStage extends Stage {
	public RunPowershellScriptStage(Stage owner, Object[] args) {
	}
}
