/*
 * Runs AppleScript text kept under "kS": execute resolves context variables in it, turns platform
 * line separators into "\n" and passes it to ActionUtils.runAppleScript. If that call reports
 * failure, a dialog asks the user to install AppleScript. buildPane puts a prefix label next to an
 * editor field, and the editor's height callback resizes both controls. The prefixLabel and editor
 * fields are set while the pane is built and are read later by that callback, which is why it
 * checks each one for null.
 */
package app.weldedex;

import app.core.actions.ActionUtils;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.actions.base.ActionBase;
import app.core.editor.ComboEditor;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.desktop.StringUtils;
import app.desktop.UiStyle;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import javax.swing.JOptionPane;

public class RunAppleScriptAction extends ActionBase
{
	public static String actionType ="RUN_APPLE_SCRIPT_ACTION";
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	static
	{
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	public RunAppleScriptAction()
	{
		setMeta("kActionType", actionType);
		setMeta("kName", "Run Apple Script");
		setMeta("kMN", Messages.getMessage("TouchObjectFrame.MenuItem_run_apple_script"));
		setMeta("kCI", 1); 
		setMeta("kColorIndex", 2);
		setMeta("kIsEvent", Boolean.FALSE);
		setMeta("kIsEdit", Boolean.FALSE);
		setMeta("kIsOnHoldReady", Boolean.FALSE);
		setMeta("link_ref","run_apple_script");
		// The script starts empty, so execute logs a warning and returns until the user enters a
		// script.
		setDefault("kS", "");
	}

	@Override
	public final void execute(ActionContext2 context)
	{
		// Variables are resolved again on every run, so one stored script can give different text
		// in different contexts.
		String script = VariableResolver.resolve((String)this.getValue("kS"), context);
		if(StringUtils.isBlank(script))
		{
			Logger.getInstance().warn("Actions", "Cannot run an empty Apple script.");
			return;
		}
		// For example, a "\r\n" separator becomes "\n", and text that already uses "\n" stays the
		// same.
		script = script.replace(  System.lineSeparator(), "\n" );
			
		// A failed run only shows the dialog below; the action does not retry.
		boolean success = ActionUtils.runAppleScript(script);
		if(!success)
        {
            JOptionPane.showConfirmDialog(null,
                    "AppleScript can not be run, is Applescript installed on your mac? Please install AppleScript.");
        }
	}

	@Override
	public final Pane buildPane(int keyNroDropdown, int keyNrFullLineComment, int key_on_hold_section, int key_on_hold_backup, int collapseItemNr)
	{
		ActionPaneBuilder paneBuilder = new ActionPaneBuilder(this);
		prefixLabel = paneBuilder.addLabel(1, Messages.getMessage("RunAppleScriptAction.run_script_prefix"));
		// keeps the prefix label and the editor in step with the editor's height
		HBox box = paneBuilder.addEditorField(3, (String)this.getValue("kS"),o -> this.setValue("kS",o), (ValueListener2<Integer>) value -> {
			if (prefixLabel != null) {
				// The label is kept 13 units taller than the editor, so an editor height of 40
				// gives a label height of 53.
				UiStyle.setControlHeight(prefixLabel, value+13);
			}
			if (editor != null) {
				UiStyle.setControlHeight(editor, value);
			}
		}, true);
		// The editor is only captured when the returned box is a ComboEditor; otherwise it stays
		// null and the callback resizes only the label.
		if(box instanceof ComboEditor) {
			editor = (ComboEditor)box;
		}
		return paneBuilder;
	}
	private Label prefixLabel;
	private ComboEditor editor;
}
