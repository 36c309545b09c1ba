package app.weldedex;

import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.localstates.LocalStateRegistry;
import app.core.logging.Logger;
import app.desktop.CommandLine;
import app.desktop.StreamLogger;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Action that runs a .ps1 file with powershell.exe. Mode 2 waits for the script and stores its
 * output and exit code in the context.
 */
public class RunPowershellScriptAction extends ActionBase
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

    private static ArrayList<ChoiceOption> modes = new ArrayList<>();
    /**
     * These stored keys differ from the short-key style of the other actions, and saved data
     * depends on these exact strings.
     */
    private static final String KEY_PATH = "KEY_PATH";
    private static final String KEY_COMMANDLINE = "KEY_COMMANDLINE";
    private static final String KEY_RUNTYPE = "kRT";

    static
    {
        modes.add(new ChoiceOption(1, Messages.getMessage("RunPowershellScriptAction.prefix_script")));
        modes.add(new ChoiceOption(2, Messages.getMessage("RunPowershellScriptAction.prefix_script_and_wait")));
    }

    public RunPowershellScriptAction()
    {
        setMeta("kActionType", "RUN_POWERSHELL_SCRIPT_ACTION");
        setMeta("kName", Messages.getMessage("TouchObjectFrame.MenuItem_run_powershell_script"));
        setMeta("kMN", Messages.getMessage("TouchObjectFrame.MenuItem_run_powershell_script"));
        setMeta("kCI", 1);
        setMeta("kColorIndex", 5);
        setMeta("kIsEvent", Boolean.FALSE);
        setMeta("kIsEdit", Boolean.FALSE);
        setMeta("kIsOnHoldReady", Boolean.FALSE);
        setMeta("link_ref", "run_powershell_script");

        setDefault(KEY_PATH, "");
        setDefault(KEY_COMMANDLINE, "");
        setDefault(KEY_RUNTYPE, 1);
    }

    public final File getScriptFile()
    {
        // The path is resolved with a null context, so only variables that need no context can
        // resolve here.
        String script = VariableResolver.resolve((String) getValue(KEY_PATH), (ActionContext2) null);
        if (script != null && !script.isBlank())
        {
            File scriptFile = new File(script);
            if (scriptFile.exists())
            {
                return scriptFile;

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
    public final String describe(int nesting)
    {
        String bat = VariableResolver.resolve((String) getValue(KEY_PATH), (ActionContext2) null);
        String commandLine = (String) getValue(KEY_COMMANDLINE);
        return "(" + getMeta("kName") + ") " + bat + " " + commandLine;
    }

    @Override
    public final void execute(ActionContext2 context)
    {
        try
        {
            String path = (String) getValue(KEY_PATH);
            String commandLine = (String) getValue(KEY_COMMANDLINE);
            int runType = (Integer) getValue(KEY_RUNTYPE);

            path = VariableResolver.resolve(path, context).trim();
            // The working directory is taken before spaces are escaped, so File sees the real
            // path.
            File batchDirectory = new File(path).getParentFile();

            // PowerShell needs spaces in the path escaped with a backtick
            if (path.contains(" ") && !path.contains("`"))
            {
                path = path.replace(" ", "` ");
            }

            CommandLine cL = new CommandLine();

            Runtime rt = Runtime.getRuntime();

            // The resolved arguments come after the script path in the built command.
            cL.add("powershell.exe", path);
            if (!commandLine.isBlank())
            {
                cL.add(VariableResolver.resolve(commandLine, context));
            }
            Process ps = rt.exec(cL.build(), null, batchDirectory);
            StreamLogger errorGobbler = new StreamLogger(ps.getErrorStream(), "ERROR", "PowerShell");
            errorGobbler.start();

            if (runType == 2)
            {
                try
                {
                    // The collector writes the script output into the context as it arrives, and a
                    // null context would make this callback throw.
                    OutputCollector outCollector = new OutputCollector(ps.getInputStream(), s ->  context.put(LocalStateRegistry.psScriptResultDataState.key, s));
                    outCollector.start();
                    // The exit code is read after waitFor, and the output once the collector has
                    // read the stream to its end.
                    int resultCode = ps.waitFor();
                    outCollector.join();

                    Logger.getInstance().info("PowerShell", "Result Code: " + resultCode);
                    Logger.getInstance().info("PowerShell", "Output Text: " + context.get(LocalStateRegistry.psScriptResultDataState.key));

                    // The exit code is stored only when a context exists. A context that is null
                    // has already failed at context.get above, and the surrounding catch handles
                    // that.
                    if (context == null)
                    {
                        return;
                    }

                    context.set(LocalStateRegistry.psScriptResultCodeState.key, resultCode + "");

                }
                catch (Exception e)
                {
                    Logger.getInstance().warn("PowerShell", "Could not wait for Powershell process. Please ensure Powershell and the Powershell file is properly set up.");
                }
            }
            else
            {

                // In mode 1, standard output is only drained to the log, so the process cannot
                // stall on a full pipe.
                StreamLogger outGobbler = new StreamLogger(ps.getInputStream(), "LOG  ", "PowerShell");
                outGobbler.start();
            }

        }
        catch (Exception e)
        {
            Logger.getInstance().warn("PowerShell", "Something went wrong: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final Pane buildPane(int keyNroDropdown, int keyNrFullLineComment, int key_on_hold_section, int key_on_hold_backup, int collapseItemNr)
    {
        // Holds this for the lambdas below, which update the same action when the pane changes.
        RunPowershellScriptAction temp = this;
        ActionPaneBuilder pB = new ActionPaneBuilder(this);

        int runTypeId = (Integer) temp.getValue(KEY_RUNTYPE);

        pB.addChoice(1, ChoiceOption.find(runTypeId, modes), modes, o ->   {
            temp.setValue(KEY_RUNTYPE, ((ChoiceOption) ((ChoiceOption) o)).getId());
        });

        ArrayList<String> filters = new ArrayList<>();
        filters.add("*.ps1");
        pB.addFileField(2, (String) temp.getValue(KEY_PATH), filters, o ->  temp.setValue(KEY_PATH, (String) o), 1);

        pB.addLabel(2, Messages.getMessage("RunPowershellScriptAction.prefix_commandline_options"));
        pB.addTextField(3, (String) temp.getValue(KEY_COMMANDLINE), (ValueListener2) o -> temp.setValue(KEY_COMMANDLINE, (String) o));

        return pB;
    }
}
