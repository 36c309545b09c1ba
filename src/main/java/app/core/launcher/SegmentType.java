package app.core.launcher;

/**
 * Kinds of pieces a tag editor splits its text into.
 */
public enum SegmentType {
	TYPE_TEXT,
	TYPE_TAG,
	TYPE_TAG_WITH_CONTROLS,
	TYPE_TAG_WITH_JSON_SELECTOR
}
