package app.core.analysis;

/**
 * Reports the analysis of an application; after each prepare step it also shows the icons found
 * so far.
 */
final class AppAnalysisListener extends GenericAnalysisListener {

	AppAnalysisListener(AnalyzeAppStage owner) {
		super(owner);
	}

	@Override
	public void onUpdate() {
		owner.loadIcons();
	}
}
