package app.core.analysis;

import javafx.application.Platform;

/**
 * Reports an analysis to its stage: results go to the table, progress to the status line on the
 * FX thread.
 */
class GenericAnalysisListener implements AnalysisListener {

	final AnalyzeAppStage owner;

	GenericAnalysisListener(AnalyzeAppStage owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Suggestion suggestion) {
		owner.addResult(suggestion);
	}

	@Override
	public void onProgress(int stage, int step, int totalSteps, int substep, int totalSubsteps) {
		Platform.runLater(() -> owner.updateProgress(stage, step, totalSteps, substep, totalSubsteps));
	}

	@Override
	public void onUpdate() {
		// a picked file has no icon step
	}
}
