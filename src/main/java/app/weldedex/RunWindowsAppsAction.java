/*
 * Launches an installed application chosen from one of five sources: "kO" holds the source id and
 * "kA" holds a JSON description of the chosen app. execute parses that JSON and branches on the
 * id. Source 4 starts a desktop client executable with a game id, and source 3 builds a launcher
 * protocol URI and opens it through Desktop.browse. Source 1 opens a rungameid URL through
 * explorer.exe when its AppID carries an "acf=" marker. Every other case opens the AppID from the
 * shell apps folder. In the pane, changing the source refills the app combo from ResponseWaiter
 * and resets it to AppEntry.EMPTY, while picking an entry stores that entry's JSON in "kA".
 */
package app.weldedex;

import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.launcher.AppEntry;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.integration.files.ResponseWaiter;
import app.frames.Messages;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class RunWindowsAppsAction extends ActionBase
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
     * The ids are what "kO" stores and what execute and populateItems test; they are not in
     * display order, since id 2 is listed last.
     */
    private static ArrayList<ChoiceOption> modes = new ArrayList<>();

    static
    {
        // the order here is the order the user sees
        modes.add(new ChoiceOption(0, Messages.getMessage("RunWindowsAppsAction.WindowsApps")));
        modes.add(new ChoiceOption(1, Messages.getMessage("RunWindowsAppsAction.SteamApps")));
        modes.add(new ChoiceOption(3, Messages.getMessage("RunWindowsAppsAction.EpicApps")));
        modes.add(new ChoiceOption(4, Messages.getMessage("RunWindowsAppsAction.GogApps")));
        modes.add(new ChoiceOption(2, Messages.getMessage("RunWindowsAppsAction.OtherApps")));
    }

    public RunWindowsAppsAction()
    {
        setMeta("kActionType", "RUN_WINDOWS_APPS_ACTION");
        setMeta("kName", Messages.getMessage("RunWindowsAppsAction.menuitem_label"));
        setMeta("kMN", Messages.getMessage("RunWindowsAppsAction.menuitem_label"));
        setMeta("kCI", 1);
        setMeta("kColorIndex", 5);
        setMeta("kIsEvent", Boolean.FALSE);
        setMeta("kIsEdit", Boolean.FALSE);
        setMeta("kIsOnHoldReady", Boolean.FALSE);
        setMeta("link_ref", "run_windows_apps");
        setMeta("orderNr", 1);

        // With source 0 and an empty app, execute reaches the final branch, finds a blank AppID
        // and logs that no app is selected.
        setDefault("kO", 0);
        setDefault("kA", "");
    }

    @Override
    public final void execute(ActionContext2 context)
    {
        int option = (Integer) getValue("kO");
        String appString = (String) getValue("kA");
        // An empty "kA" (no app chosen yet) reads as no app; a value that is not JSON makes the
        // JSONObject constructor throw before any branch runs.
        JSONObject appData = appString.isBlank() ? new JSONObject() : new JSONObject(appString);
        String appId;

        if (option == 4)
        {
            // optString returns "" for a missing key, and the blank test catches that.
            appId = appData.optString("GogAppId");
            if (appId != null && !appId.isBlank())
            {
                try
                {
                    // The client is started from a fixed install path; any exception from starting
                    // it, such as a missing executable, is caught and logged.
                    ProcessBuilder pb = new ProcessBuilder("C:\\Program Files (x86)\\GOG Galaxy\\GalaxyClient.exe", "/command=runGame", "/gameId=" + appId);
                    pb.start();
                }
                catch (Exception e)
                {
                    Logger.getInstance().warn("Actions", "Cannot launch GOG App with id " + appId);
                }
            }
            else
            {
                Logger.getInstance().warn("Actions", "Cannot launch GOG App, no app is selected to be launched.");
            }
            return;
        }
        if (option == 3)
        {
            // For example, NamespaceId "ns", ItemId "it" and ArtifactId "ar" give
            // ".../apps/ns%3Ait%3Aar?action=launch&silent=true", where %3A is an encoded colon; a
            // missing key leaves that segment empty.
            String launchUrl = "com.epicgames.launcher://apps/";
            launchUrl += appData.optString("NamespaceId");
            launchUrl += "%3A";
            launchUrl += appData.optString("ItemId");
            launchUrl += "%3A";
            launchUrl += appData.optString("ArtifactId");
            launchUrl += "?action=launch&silent=true";

            Desktop desktop = Desktop.getDesktop();
            try
            {
                // Variables are resolved before the URI is parsed, and a URI that fails to parse
                // is logged rather than thrown.
                desktop.browse(new URI(VariableResolver.resolve(launchUrl, context)));
            }
            catch (IOException | URISyntaxException e)
            {
                Logger.getInstance().warn("Actions", "Cannot launch App with id " + launchUrl);
            }
            return;
        }
        if (option == 1)
        {
            appId = appData.optString("AppID");
            // A blank AppID returns here instead of falling through to the apps-folder launch.
            if (appId.isBlank())
            {
                Logger.getInstance().warn("Actions", "Cannot launch Steam Game (2) with data: " + appData.toString());
                return;
            }
            else if (appId.contains("acf="))
            {
                // For example, AppID "acf=440" gives a URL ending in "rungameid/440".
                String launchUrl = "steam://rungameid/" + appId.replace("acf=", "");
                try
                {
                    ProcessBuilder pb = new ProcessBuilder("explorer.exe", launchUrl);
                    pb.start();
                    return;
                }
                catch (Exception e)
                {
                    Logger.getInstance().warn("Actions", "Cannot launch Steam Game (1) with id " + launchUrl);
                }

                return;
            }
        }

        // Sources 0 and 2, any unknown id, and source 1 with an AppID that lacks "acf=" all reach
        // this point.
        appId = appData.optString("AppID");
        if (appId != null && !appId.isBlank())
        {
            try
            {
                // Passing "shell:appsFolder\" plus the id makes explorer.exe start the app
                // registered under that id.
                ProcessBuilder pb = new ProcessBuilder("explorer.exe", "shell:appsFolder\\" + appId);
                pb.start();
            }
            catch (Exception e)
            {
                Logger.getInstance().warn("Actions", "Cannot launch App with id " + appId);
            }
        }
        else
        {
            Logger.getInstance().warn("Actions", "Cannot launch App, no app is selected to be launched.");
        }
    }

    @Override
    public final String getTitle()
    {
        String baseTitle = "Launching App - ";
        int option = (int) getValue("kO");
        String appString = (String) getValue("kA");
        JSONObject appData = appString.isBlank() ? new JSONObject() : new JSONObject(appString);

        // find can return null for an unknown id, and then the title leaves out the source name;
        // source "X" with Name "Calc" gives "Launching App - X - Calc".
        ChoiceOption selectionOption = ChoiceOption.find(option, modes);
        if (selectionOption != null)
        {
            baseTitle += selectionOption.getName() + " - ";
        }
        String appTitle = "";
        if (option == 4)
        {
            appTitle = appData.optString("GogAppName");
        }
        else if (option == 3)
        {
            // Source 3 uses the app's InstallLocation as its title, source 4 uses GogAppName, and
            // all others use Name.
            appTitle = appData.optString("InstallLocation");
        }
        else
        {
            appTitle = appData.optString("Name");
        }

        return baseTitle + appTitle;
    }

    /**
     * Both values are stored as given; the JSON is only parsed later, by execute or getTitle, so
     * text that is not JSON fails there.
     */
    public final void setSelection(int option, String appData)
    {
        this.setValue("kO", option);
        this.setValue("kA", appData);
    }

    public final void configure(int option, String appData) { setSelection(option, appData); }

    /**
     * Clears the combo and refills it from the ResponseWaiter list that matches the current "kO";
     * an unknown id leaves the combo empty. appCombo must already be assigned, which buildPane
     * does before calling this.
     */
    private void populateItems()
    {
        this.appCombo.getItems().clear();
        int option = (int) getValue("kO");
        switch (option)
        {
            case 0:
                this.appCombo.getItems().addAll(ResponseWaiter.getWindowsApps());
                break;
            case 1:
                this.appCombo.getItems().addAll(ResponseWaiter.getSteamApps());
                break;
            case 2:
                this.appCombo.getItems().addAll(ResponseWaiter.getOtherApps());
                break;
            case 3:
                this.appCombo.getItems().addAll(ResponseWaiter.getEpicApps());
                break;
            case 4:
                this.appCombo.getItems().addAll(ResponseWaiter.getGogApps());
                break;
        }
    }

    /**
     * Stays null until buildPane assigns it, and populateItems uses it.
     */
    private ComboBox<AppEntry> appCombo = null;

    @Override
    public final Pane buildPane(int keyNroDropdown, int keyNrFullLineComment, int key_on_hold_section, int key_on_hold_backup, int collapseItemNr)
    {
        RunWindowsAppsAction temp = this;

        ActionPaneBuilder pb = new ActionPaneBuilder(temp);
        pb.addLabel(1, Messages.getMessage("RunWindowsAppsAction.prefix_options"));

        int oId = (Integer) temp.getValue("kO");
        // On a source change the id is stored first, so populateItems loads the new source's list,
        // and then the selection is reset to the empty entry.
        pb.addChoice(2, ChoiceOption.find(oId, modes), modes, o ->  {
            temp.setValue("kO", ((ChoiceOption) o).getId());
            temp.populateItems();
            temp.appCombo.setValue(AppEntry.EMPTY);
        });

        String data = (String) temp.getValue("kA");

        // The combo starts with the stored app parsed from JSON and an empty item list;
        // populateItems fills it below, once appCombo has been assigned.
        appCombo = pb.addComboBox(3, AppEntry.parse(data), new ArrayList<>(), o ->    {
            // A null selection leaves "kA" unchanged.
            if (o != null)
            {
                temp.setValue("kA", ((AppEntry) o).toJson());
            }
        });

        temp.populateItems();

        return pb;
    }
}
