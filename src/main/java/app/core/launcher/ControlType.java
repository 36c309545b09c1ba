package app.core.launcher;

/**
 * Control a tag with controls shows for its value.
 */
public enum ControlType {
	TYPE_TEXT_FIELD
}
