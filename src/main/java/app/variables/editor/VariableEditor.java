package app.variables.editor;

import java.util.ArrayList;

/**
 * Values of the Photoshop "current tool" state: the tool ids Photoshop has reported (offered in
 * the IF editor) and their readable names ("paintbrushTool" reads "Paintbrush Tool"). A state
 * whose type is this class takes such a tool id.
 */
public final class VariableEditor {

	public static final ArrayList<String> valueList = new ArrayList<>();

	private VariableEditor() {
	}

	public static String getToolName(String toolId) {
		if (toolId == null || toolId.isBlank()) return "";
		synchronized (valueList) {
			if (!valueList.contains(toolId)) valueList.add(toolId);
		}
		String spaced = toolId.replaceAll("([a-z])([A-Z])", "$1 $2");
		return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
	}

	/** The entry of valueList that stands for the stored value. */
	public static Object displayValue(String value) {
		return value == null ? "" : value;
	}
}
