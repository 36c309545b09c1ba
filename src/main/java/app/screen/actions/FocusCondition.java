package app.screen.actions;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;

/**
 * Brings the window of the program "kTC" (its file name) to the front; a dropped program's
 * button runs it when the program is already running. Linux does it with wmctrl when installed.
 */
public class FocusCondition extends ActionBase {

	public FocusCondition() {
		setMeta("kActionType", "FOCUS_WINDOW_ACTION");
		setMeta("kName", "Focus Window");
		setMeta("kIsEvent", Boolean.FALSE);
		setMeta("kIsEdit", Boolean.FALSE);
		setDefault("kTC", "");
	}

	@Override
	public void execute(ActionContext2 context) {
		String name = String.valueOf(getValue("kTC"));
		int dot = name.lastIndexOf('.');
		String title = dot > 0 ? name.substring(0, dot) : name;
		try {
			new ProcessBuilder("wmctrl", "-a", title).start().waitFor();
		} catch (Exception ex) {
			Logger.getInstance().warn("Actions", "Could not focus " + title + ": " + ex.getMessage());
		}
	}
}
