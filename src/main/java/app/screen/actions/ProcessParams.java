package app.screen.actions;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;

import java.io.File;

/**
 * Stops the running processes whose executable's file name is "kTC" ("kO" 0: matched by that
 * name, ignoring case).
 */
public class ProcessParams extends ActionBase {

	public ProcessParams() {
		setMeta("kActionType", "STOP_PROCESS_ACTION");
		setMeta("kName", "Stop Application");
		setMeta("kIsEvent", Boolean.FALSE);
		setMeta("kIsOnHoldReady", Boolean.FALSE);

		setDefault("kO", 0);
		setDefault("kTC", "");
	}

	@Override
	public void execute(ActionContext2 context) {
		String name = String.valueOf(getValue("kTC"));
		if (name.isBlank()) {
			return;
		}
		ProcessHandle.allProcesses()
				.filter(p -> p.info().command().map(c -> new File(c).getName().equalsIgnoreCase(name)).orElse(false))
				.forEach(ProcessHandle::destroy);
	}
}
