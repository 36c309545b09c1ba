package app.core.analysis.analyzers;

import app.modules.flow.DescriptionAction;
import app.weldedex.CommandAction;
import app.core.actions.ActionUtils;
import app.core.launcher.AppEntry;
import app.core.logging.Logger;
import app.core.analysis.AnalysisListener;
import app.core.analysis.Suggestion;
import app.core.dialog.MessageDialog;
import app.core.hotkey.JsonSectionBuilder;
import app.core.prepare.ExeScanStep;
import app.desktop.JsonAccess;
import app.frames.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This analyzer provides CLI commands as Suggestions.
 * 
 */
public final class CliCommandAnalyzer extends Analyzer {

    /**
     * Set.of gives no fixed iteration order, so the order in which the flags are tried may vary
     * between runs.
     */
    private static final Set<String> helpFlags = Set.of("-h", "-help", "--help", "-?");

    public CliCommandAnalyzer(int appType) {
        super(1);

        // Our way of analysis
        this.suggestionProviders.add(new ExeScanStep());

        // Notice that the app will be started & closed
        this.notices.add(new MessageDialog( 1,
                                            1,
                                            Messages.getString("AnalyzeAppStage.interaction.msg_title_notice_app_will_start_close"),
                                            Messages.getString("AnalyzeAppStage.interaction.msg_body_notice_app_will_start_close")));
    }

    @Override
    public final void analyze(AnalysisListener listener, AppEntry appEntry, JSONObject preparedAnalysisData) {
        // IMPL NOTE FOR THIS ANALYZER:
        //    Each exe is tried with the following help flags:
        //        -h
        //        -help
        //        --help
        //        -?
        //    until one of them returns useable output.

        Logger.getInstance().info("Smart Systems", "Analyzer: Searching CLI commands...");

        JSONArray localExes;
        // Without an exes array there is nothing to launch, so the analysis ends with no results
        // and no progress report.
        if((localExes = JsonAccess.query(preparedAnalysisData, json -> json.navigate("documentation", "local", "exes").asArray())) == null) {
            Logger.getInstance().info("Smart Systems", "Analyzer: Searching CLI, no commands found due to no exes available from installation folder.");
            return;
        }

        // ---
        // Try extracting help text from all possible exes & help methods:
        // ---
        int commandsProcessed = 0;
        // The total assumes every flag is tried on every exe; skipped exes and early breaks mean
        // processed may stay below total.
        int commandsTotal = helpFlags.size() * localExes.length();

        for(int i=0; i<localExes.length(); i++) {
            JSONObject exe = localExes.getJSONObject(i);
            String exePath = exe.optString("path");

            if(exePath == null || exePath.isBlank())
                continue;

            // Skip known installer / updater executables early (avoid launching them)
            if(isInstallerExe(exePath)) {
                continue;
            }

            for(String helpFlag : CliCommandAnalyzer.helpFlags) {
                try {
                    commandsProcessed += 1;
                    // The outer quotes wrap the whole command for cmd /s /c, which strips the
                    // first and last quote and so keeps the quoted path with spaces intact.
                    String helpCommand = "\"\""+exePath+"\" "+helpFlag+"\"";
                    Logger.getInstance().info("Smart Systems", "Analyzer: Trying CLI commands: "+helpCommand);

                    Process instProc = new ProcessBuilder("cmd.exe", "/d", "/s", "/c", helpCommand)
                        .redirectErrorStream(true)
                        .start();

                    ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();

                    // The output is drained on its own thread so a chatty process cannot block on
                    // a full pipe while we wait.
                    Thread outReader = new Thread(() -> {
                        try { instProc.getInputStream().transferTo(outBuffer); } catch(IOException e) { Logger.getInstance().info("Smart Systems", "Analyzer: Failed reading CLI output: "+e.getMessage()); }
                    });
                    outReader.start();

                    // Each attempt is capped at 4 seconds; a program that keeps running, e.g. a
                    // GUI app, is killed by force together with the shell that started it.
                    boolean done = instProc.waitFor(4, TimeUnit.SECONDS);
                    if(!done) {
                        instProc.descendants().forEach(ProcessHandle::destroyForcibly);
                        instProc.destroyForcibly();
                    }

                    // The reader gets at most 500 ms more, so output still in flight after that is
                    // lost.
                    outReader.join(500);

                    String cliContent = outBuffer.toString(StandardCharsets.UTF_8).trim();

                    // Try parsing the gathered CLI output
                    if(!cliContent.isBlank()) {
                        int countFound = parseCliOutput(listener, cliContent, exePath);
                        if(countFound > 0)
                            break; // stop trying the flags related to this EXE if we found a method that actually returned something useable
                    }
                } catch (Exception e) {
                    Logger.getInstance().info("Smart Systems", "Analyzer: CLI helper '"+helpFlag+"' failed: "+e.getMessage());
                }

                // Progress
                listener.onProgress(0, 0, 0, commandsProcessed, commandsTotal);
            }
        }
    }

    /**
     * Returns true, meaning skip, for anything doubtful: blank or missing path, a non-.exe file,
     * or any error.
     */
    private static boolean isInstallerExe(String exePath) {
        if(exePath == null || exePath.isBlank())
            return true;

        try {
            Path p = Paths.get(exePath).toAbsolutePath().normalize();
            if(!Files.isRegularFile(p))
                return true; // not a real file path; skip just in case
            String name = p.getFileName().toString().toLowerCase(Locale.ROOT);

            if(!name.endsWith(".exe"))
                return true;

            String full = p.toString().toLowerCase(Locale.ROOT);

            // The match is on the whole lowercased path, so a folder named like "Updates" also
            // excludes every exe inside it.
            for(String ignore : List.of(
                    "uninst",
                    "install",
                    "setup",
                    "update",
                    "maintenance",
                    "repair",
                    "remove",
                    "cleanup",
                    "cleaner",
                    "patch",
                    "bootstrap")) {
                if(full.contains(ignore))
                    return true;
            }

            return false;
        } catch(Exception ignore) {
            // skip on any error
            return true;
        }
    }

    /**
     * Attempt to parse the gathered CLI output
     * @param listener Suggestion Callback to the GUI
     * @param cliContent Command-line output from running the exe
     * @param exePath Path of the exe
     * @return number of CLI commands found
     */
    private int parseCliOutput(AnalysisListener listener, String cliContent, String exePath) {
        if(cliContent == null)
            return 0;

        // Output shorter than 20 characters is treated as too short to hold usable help.
        if(cliContent.length() < 20)
            return 0;

        int commandsFound = 0;

        boolean hasCliCommand = false;
        boolean hasOptionSection = false;

        String commandActual = "";
        String optionName = "";
        String optionValue = "";

        String suggestionTitle = "";
        String suggestionDesc = "";

        // The text is split on any line break sequence; indentation is read from the raw line
        // before trimming.
        String[] lines = cliContent.split("\\R");
        String[] modifiedLines = lines;

        // Go over each line now
        for(String _rawLine : modifiedLines) {
            boolean isIndented = false;
            if(!_rawLine.isEmpty() && Character.isWhitespace(_rawLine.charAt(0))) {
                isIndented = true;
            }

            String line = _rawLine.trim();
            Logger.getInstance().info("Smart Systems", " - CLI Command found: "+line);

            // Check if we're already inside a command thats found
            if(hasCliCommand && !line.startsWith("-")) {
                if(!isIndented) {
                    // Done! End of section

                    // Disable we found the section
                    hasCliCommand = false;

                    // Add command to list as Suggestion
                    addCliButton(listener, commandActual, suggestionTitle, suggestionDesc, exePath, optionName, optionValue);
                    commandsFound += 1;
                } else if(!line.isBlank()) {
                    // The first indented line becomes the title, and later lines are appended to
                    // the description.
                    if(suggestionTitle.isBlank()) {
                        suggestionTitle = line;
                        suggestionDesc = suggestionTitle;
                    } else {
                        // Generate description
                        suggestionDesc += "\n" + line;

                        // Grab hinting word if encountered
                        if(hasOptionSection && !optionName.isBlank() && optionValue.isBlank()) {
                            if(line.contains("'")) {
                                String sub = ActionUtils.substringBetween(line, "'", "'");
                                if(sub != null && !sub.isBlank()) {
                                    optionValue = sub; // Grab word for Option Value
                                    if(optionValue.contains(commandActual)) {
                                        optionValue = optionValue.replace(commandActual, "").trim();
                                    }
                                }
                            } else if(line.contains("[") && line.contains("..")) {
                                // Case: <term> [..], not handled
                                if(line.contains("]")) {
                                } 
                            }
                        }
                    }
                }
            } else if(line.startsWith("-")) {
                // Check if we're already in a command (new command found)
                if(hasCliCommand) {
                    // Add current command
                    addCliButton(listener, commandActual, suggestionTitle, suggestionDesc, exePath, optionName, optionValue);
                    commandsFound += 1;
                }

                // Reset Suggestion for next command
                suggestionTitle = "";
                suggestionDesc = "";
                optionName = "";
                optionValue = "";

                // Mark we're in a command
                hasCliCommand = true;

                // Check if the command has a separator " "
                int firstSpace = line.indexOf(" ");
                if(firstSpace >= 0) {
                    commandActual = line.substring(0, firstSpace);
                } else {
                    commandActual = line;
                }

                // Grab details of current command
                if(line.contains("<")) {
                    // Case: <option>
                    String contentBetweenArrows = ActionUtils.substringBetween(line, "<", ">");
                    if(contentBetweenArrows != null && !contentBetweenArrows.isBlank()) {
                        optionName = contentBetweenArrows;
                        // Once set, this flag is never reset, so later options without a
                        // placeholder can still pick up quoted example values.
                        hasOptionSection = true;
                    }
                }
            }
        }

        // Add the last command, no further line closed its section
        if(hasCliCommand) {
            addCliButton(listener, commandActual, suggestionTitle, suggestionDesc, exePath, optionName, optionValue);
            commandsFound += 1;
        }
        return commandsFound;
    }

    private static void addCliButton(AnalysisListener listener,
                                    String commandActual,
                                    String actionTitle,
                                    String actionDescription,
                                    String exePath,
                                    String exeOptionName,
                                    String exeOptionValue) {

        // Add option value if its needed
        String _title = commandActual;
        // Appended value example: command "--out", value "a.txt" gives "--out 'a.txt'"; a named
        // option with no value gets the placeholder 'value'.
        if(!exeOptionName.isBlank() && !exeOptionValue.isBlank()) {
            _title += " '"+exeOptionValue+"'";
        } else if(!exeOptionName.isBlank()) {
            _title += " 'value'";
        }

        // Create notice for button
        DescriptionAction descAction = new DescriptionAction();
        descAction.setDescription(actionDescription);

        // Create CLI Command Action
        CommandAction cliAction = new CommandAction();
        cliAction.setExePath(exePath);
        cliAction.setCommand(_title);

        // Add new button to the list as Suggestion:
        JsonSectionBuilder btn = new JsonSectionBuilder("button");
        btn.setTitle(actionTitle);
        btn.addEntry("onPressed", cliAction.toJson());
        btn.addEntry("onPressed", descAction.toJson());

        Suggestion s = new Suggestion();
        s.setTitle(actionTitle);
        // Newlines are flattened so the suggestion shows the description on one line.
        s.setDescription(actionDescription.replace("\n", " "));
        s.setType(3);
        s.setPercent(100);
        s.setButton(btn.toJson());
        listener.onResult(s);

        // console
        String optionDescription = "";
        if(!exeOptionValue.isBlank()) {
            // 47 spaces line these details up under the logger's prefix in the console output.
            final int _indent = 47;
            optionDescription = ActionUtils.indent(_indent) + "[Option Name] " + exeOptionName
                             + " \n" + ActionUtils.indent(_indent) + "[Option Used] " + exeOptionValue;
        }

        Logger.getInstance().info("Smart Systems",
            " - CLI Button Created: \n"
            + ActionUtils.indent(47) + "[Command]     " + _title + " \n"
            + ActionUtils.indent(47) + "[Name]        " + actionTitle + " \n"
            + ActionUtils.indent(47) + "[Exe]         " + exePath + " \n"
            + ActionUtils.indent(47) + "[Desc]        " + actionDescription + " \n"
            + optionDescription);
    }
}
