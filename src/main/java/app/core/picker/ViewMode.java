package app.core.picker;

/**
 * What a page chooser offers besides the pages.
 */
public enum ViewMode {
	/** Only the pages. */
	VIEW_FOR_PAGES_ONLY,
	/** The pages and "(Previous Page)". */
	VIEW_FOR_PAGES_AND_SPECIALS,
	/** The pages and a typed pattern, where "*" stands for any text. */
	VIEW_FOR_PAGES_AND_WILDCARD
}
