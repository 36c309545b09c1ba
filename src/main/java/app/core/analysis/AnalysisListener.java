package app.core.analysis;

/**
 * Listener for analysis progress and results.
 * 
 * <p>This listener is used by {@link AnalysisThread} to report progress updates
 * and results back to the UI.</p>
 * 
 * @see AnalysisThread
 * @see Suggestion
 */
public interface AnalysisListener {

    /**
     * Called when a new suggestion has been received.
     * 
     * @param suggestion suggestion to process
     */
    public void onResult(Suggestion suggestion);

    /**
     * Updates the progress of the analysis process.
     * 
     * @param stage current stage identifier
     * @param step current step within the stage
     * @param totalSteps total number of step in the stage
     * @param substep current substep within the step
     * @param totalSubsteps total number of substeps within the step
     */
    public void onProgress(int stage, int step, int totalSteps, int substep, int totalSubsteps);

    /**
     * Updates the UI to reflect changes.
     */
    public void onUpdate();

}
