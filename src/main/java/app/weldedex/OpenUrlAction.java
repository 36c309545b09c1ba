/*
 * Declares an action that stores one target string under "kU", edits it in a labelled text field
 * and, when run, resolves variables in it, then opens it as a local file if one exists at that
 * path or otherwise browses it as a URI.
 */
package app.weldedex;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.ui.ActionPaneBuilder;
import app.desktop.VariableResolver;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Opens "kU" on the desktop: a web address in the browser, or a file (a dropped .url shortcut)
 * with the desktop's own application.
 */
public class OpenUrlAction extends ActionBase {
	/**
	 * The numbers are kept exactly as given; the set is a public mutable HashSet.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 10, 1, 9, 5, 4));

	public OpenUrlAction() {
		setMeta("kActionType", "OPEN_URL_ACTION");
		setMeta("kName", "Open URL");
		setMeta("kIsEvent", Boolean.FALSE);
		setMeta("kIsEdit", Boolean.FALSE);
		setDefault("kU", "");
	}

	public final void setTarget(String target) {
		setValue("kU", target);
	}

	@Override
	public Pane createPane(int a, int b, int c, int d, int e) {
		ActionPaneBuilder row = new ActionPaneBuilder(this);
		row.addLabel(1, getTitle());
		row.addTextField(2, (String) getValue("kU"), value -> setValue("kU", value));
		return row;
	}

	@Override
	public void execute(ActionContext2 context) {
		// Variables are resolved at run time, so the same stored text can open a different target
		// in each context; trim drops spaces that would defeat the file check.
		String target = VariableResolver.resolve((String) getValue("kU"), context).trim();
		try {
			File file = new File(target);
			// An existing path wins over URI parsing, so a local file is opened even if its name
			// looks like a web address.
			if (file.exists()) {
				Desktop.getDesktop().open(file);
			} else {
				Desktop.getDesktop().browse(new URI(target));
			}
		} catch (Exception ex) {
			// Any failure is only logged, including bad URI syntax or a desktop without support,
			// and execute returns normally.
			Logger.getInstance().error("Actions", "Could not open " + target + ": " + ex.getMessage());
		}
	}
}
