package app.core.pages;

/**
 * What the page bar's buttons ask for.
 */
public interface StateFormatter {

	void addPage();

	void deletePage();

	void managePages();

	/** A preview ratio (height / width) was chosen. */
	void setRatio(double ratio);
}
