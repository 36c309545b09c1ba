/*
 * Runs a .bat file through cmd.exe in one of three modes held in "kRT": 1 starts it and returns, 2
 * starts it and waits for it to end, and 3 opens it in a new console window that stays open. At
 * execute time the path "kP" and the arguments "kC" are resolved against the context. The process
 * runs in the file's parent directory and is given only the part of the path after the last
 * backslash. In modes 1 and 2, StreamLogger threads copy the process output into the log.
 * buildPane binds a mode choice, a file field filtered to *.bat and an argument text field to the
 * three stored values.
 */
package app.weldedex;

import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.desktop.CommandLine;
import app.desktop.StreamLogger;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class RunBatchScriptAction extends ActionBase
{
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static
    {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * The option ids 1 to 3 are the "kRT" values that execute tests, and ChoiceOption.find maps a
     * stored id back to its option for describe and for the pane.
     */
    private static ArrayList<ChoiceOption> modes = new ArrayList<>();

    static
    {
        modes.add(new ChoiceOption(1, Messages.getMessage("StartApplicationAction.prefix_script")));
        modes.add(new ChoiceOption(2, Messages.getMessage("StartApplicationAction.prefix_script_and_wait")));
        modes.add(new ChoiceOption(3, Messages.getMessage("StartApplicationAction.prefix_script_and_open")));
    }

    public RunBatchScriptAction()
    {
        setMeta("kActionType", "START_BATCH_SCRIPT_ACTION");
        setMeta("kName", "Run Batch Script");
        setMeta("kMN", Messages.getMessage("TouchObjectFrame.MenuItem_start_batch"));
        setMeta("kCI", 1);
        setMeta("kColorIndex", 5);
        setMeta("kIsEvent", Boolean.FALSE);
        setMeta("kIsEdit", Boolean.FALSE);
        setMeta("kIsOnHoldReady", Boolean.FALSE);
        setMeta("link_ref", "run_batch_script_action");

        setDefault("kP", "");
        setDefault("kC", "");
        // The default is mode 1, which execute treats as starting the batch without waiting.
        setDefault("kRT", 1);
    }

    @Override
    public final String describe(int nesting)
    {
        String path = (String) getValue("kP");
        String commandLine = (String) getValue("kC");
        int runType = (Integer) getValue("kRT");
        // This uses the raw stored path and arguments, so variables appear unresolved in the
        // description.
        return ChoiceOption.find(runType, modes).getName() + path + " with args " + commandLine;
    }

    /**
     * Returns the file only when "kP" is non-blank and names an existing file, otherwise null; the
     * path is checked unresolved, so variable placeholders are not expanded here.
     */
    public final File getBatchFile()
    {
        String bat = (String) getValue("kP");
        if (bat != null && !bat.isBlank())
        {
            File batFile = new File(bat);
            if (batFile.exists())
            {
                return batFile;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public final void execute(ActionContext2 context)
    {
        String path = (String) getValue("kP");
        String commandLine = (String) getValue("kC");
        int runType = (Integer) getValue("kRT");

        path = VariableResolver.resolve(path, context).trim();
        // The parent directory becomes the working directory; a bare file name has no parent, and
        // Runtime.exec with a null directory uses the current process directory.
        File batchDirectory = new File(path).getParentFile();

        CommandLine cL = new CommandLine();

        Runtime rt = Runtime.getRuntime();

        // For example, "C:\tools\run.bat" gives "run.bat"; a path with no backslash gives -1 + 1 =
        // 0, so the whole path is kept.
        String batchName = path.substring(path.lastIndexOf("\\") + 1);
        Process ps;
        if (runType == 3)
        {
            // The outer shell uses "start" to open a new window, and the inner /k shell runs the
            // batch and keeps that window open afterwards.
            cL.add("cmd.exe", "/k", "start", "cmd.exe", "/k", batchName);
            if (!commandLine.isBlank())
            {
                // The resolved arguments follow the batch name, after the cmd.exe tokens.
                cL.add(VariableResolver.resolve(commandLine, context));
            }
            try
            {
                // In this mode no process handle is kept and its streams are not read.
                rt.exec(cL.build(), null, batchDirectory);
            }
            catch (Exception e1)
            {
                Logger.getInstance().warn("Batch Script", "Could not execute & open batch file: " + e1.getMessage());
            }

        }
        else
        {
            // /c makes the shell exit as soon as the batch finishes, which is what mode 2 waits
            // for.
            cL.add("cmd.exe", "/c", batchName);
            if (!commandLine.isBlank())
            {
                cL.add(VariableResolver.resolve(commandLine, context));
            }
            try
            {
                ps = rt.exec(cL.build(), null, batchDirectory);
                // Both streams are read on their own threads, because a child process can block
                // once an unread output buffer fills.
                StreamLogger errorGobbler = new StreamLogger(ps.getInputStream(), "LOG  ", "Batch Script");
                StreamLogger outGobbler = new StreamLogger(ps.getErrorStream(), "ERROR", "Batch Script");

                errorGobbler.start();
                outGobbler.start();

                // Only mode 2 blocks the calling thread until the batch exits; mode 1 returns once
                // the loggers have started.
                if (runType == 2)
                {
                    try
                    {
                        ps.waitFor();
                    }
                    catch (InterruptedException e)
                    {
                        // On interruption the wait is abandoned and the batch process keeps
                        // running.
                        Logger.getInstance().warn("Batch Script", "Could not wait for batch process. Please ensure the batch file is properly set up.");
                    }

                }
            }
            catch (Exception e1)
            {
                Logger.getInstance().warn("Batch Script", "Could not execute batch file: " + e1.getMessage());
            }
        }

    }


    @Override
    public final Pane buildPane(int keyNroDropdown, int keyNrFullLineComment, int key_on_hold_section, int key_on_hold_backup, int collapseItemNr)
    {
        ActionPaneBuilder pB = new ActionPaneBuilder(this);


        // The listener stores only the chosen option's id, keeping "kRT" an integer that matches
        // the modes list.
        pB.addChoice(2, ChoiceOption.find((int) getValue("kRT"), modes), modes, o ->  this.setValue("kRT", ((ChoiceOption) o).getId()));


        ArrayList<String> filters = new ArrayList<>();
        filters.add("*.bat");
        pB.addFileField(2, (String) getValue("kP"), filters, o -> this.setValue("kP", (String) o), 1);

        pB.addLabel(2, Messages.getMessage("StartApplicationAction.with_arguments"));
        pB.addTextField(3, (String) getValue("kC"), (ValueListener2) o -> this.setValue("kC", (String) o));

        return pB;
    }

}
