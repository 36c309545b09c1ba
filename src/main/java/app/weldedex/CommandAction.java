package app.weldedex;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.ui.ActionPaneBuilder;
import app.desktop.VariableResolver;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Starts a program or opens a file (a dropped file becomes this action). "kP" is the path, "kC"
 * the arguments; "kRT" 1 starts it, 2 starts it and waits until it ends. A file that is not a
 * program is opened with the desktop's own application.
 */
public class CommandAction extends ActionBase {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 10, 1, 9, 5, 4));

	public CommandAction() {
		setMeta("kActionType", "START_APPLICATION_ACTION");
		setMeta("kName", "Start Application");
		setMeta("kIsEvent", Boolean.FALSE);
		setMeta("kIsEdit", Boolean.FALSE);
		setDefault("kP", "");
		setDefault("kC", "");
		setDefault("kRT", 1);
	}

	public final void setTarget(String path) {
		setValue("kP", path);
	}

	public final void setExePath(String path) {
		setTarget(path);
	}

	public final void setCommand(String arguments) {
		setValue("kC", arguments);
	}

	public final void setMode(int mode) {
		setValue("kRT", mode);
	}

	@Override
	public Pane createPane(int a, int b, int c, int d, int e) {
		ActionPaneBuilder row = new ActionPaneBuilder(this);
		row.addLabel(1, getTitle());
		row.addTextField(2, (String) getValue("kP"), value -> setValue("kP", value));
		row.addTextField(3, (String) getValue("kC"), value -> setValue("kC", value));
		return row;
	}

	@Override
	public void execute(ActionContext2 context) {
		String path = VariableResolver.resolve((String) getValue("kP"), context).trim();
		String arguments = VariableResolver.resolve((String) getValue("kC"), context).trim();
		File file = new File(path);
		try {
			if (arguments.isEmpty() && !file.canExecute()) {
				Desktop.getDesktop().open(file);
				return;
			}
			ArrayList<String> command = new ArrayList<>();
			command.add(path);
			if (!arguments.isEmpty()) {
				command.addAll(Arrays.asList(arguments.split("\\s+")));
			}
			ProcessBuilder builder = new ProcessBuilder(command);
			if (file.getParentFile() != null) {
				builder.directory(file.getParentFile());
			}
			Process process = builder.start();
			if ((Integer) getValue("kRT") == 2) {
				process.waitFor();
			}
		} catch (Exception ex) {
			Logger.getInstance().error("Actions", "Could not start " + path + ": " + ex.getMessage());
		}
	}
}
