package app.board;

import app.main.MainWindow;
import app.core.actions.ActionUtils;
import app.core.actions.AlertDialog;
import app.core.actions.AlertLevel;
import app.core.actions.DialogOption;
import app.core.actions.OptionDialog;
import app.core.config.ActionDefaults;
import app.core.actions.base.ActionBase;
import app.core.editor.DropCallback;
import app.core.launcher.ActionContext;
import app.core.launcher.ButtonList;
import app.core.launcher.UrlShortcut;
import app.core.logging.Logger;
import app.core.premade.PremadeControl;
import app.core.premade.PremadeControlRegistry;
import app.core.premade.UserValue;
import app.core.premade.dialogs.UserValuesDialog;
import app.frames.Messages;
import app.plugins.values.UserValueAction;

import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONObject;

/**
 * Handles files and premade controls dropped on the button at one row and column.
 */
@SuppressWarnings({"NullAway", "DataFlowIssue", "CanBeFinal"})
final class BoardDropHandler implements DropCallback {
    private BoardGridPane board;
    private final int row;
    private final int column;

    BoardDropHandler(BoardGridPane board, int rowNumber, int colNumber) {
        this.board = board;
        this.row = rowNumber;
        this.column = colNumber;
    }

    @Override
    public void onFileDropped(String fileName) {
        Logger.get().log("System", "Dropped file " + fileName + " on button " + row + ", " + column);

        // EXE
        if (fileName.contains(".exe")) {
            new OptionDialog(
                    MainWindow.MainWindow,
                    Messages.get("DropFilePopup.exe.title"),
                    Messages.get("DropFilePopup.exe.msg"),
                    true,
                    new DialogOption(Messages.get("DropFilePopup.exe.option_icononly_title"),
                            Messages.get("DropFilePopup.exe.option_icononly_description"),
                            () -> board.onFileDrop(fileName, column, row)),
                    new DialogOption(Messages.get("DropFilePopup.exe.option_runonly_title"),
                            Messages.get("DropFilePopup.exe.option_runonly_description"),
                            () -> board.onPathDrop(fileName, column, row)),
                    new DialogOption(
                            Messages.get("DropFilePopup.exe.option_run_and_activate_title"),
                            Messages.get("DropFilePopup.exe.option_run_and_activate_description"),
                            () -> board.onFileDropWithActions(fileName, column, row))
            ).showAndWait();
            return;
        }

        // LNK
        if (fileName.contains(".lnk")) {
            new OptionDialog(
                    MainWindow.MainWindow,
                    Messages.get("DropFilePopup.exe.title"),
                    Messages.get("DropFilePopup.exe.msg"),
                    true,
                    new DialogOption(Messages.get("DropFilePopup.exe.option_icononly_title"),
                            Messages.get("DropFilePopup.exe.option_icononly_description"),
                            () -> board.onFileDrop(fileName, column, row)),
                    new DialogOption(Messages.get("DropFilePopup.exe.option_runonly_title"),
                            Messages.get("DropFilePopup.exe.option_runonly_description"),
                            () -> board.onPathDrop(fileName, column, row))
            ).showAndWait();
            return;
        }

        // URL
        if (fileName.contains(".url")) {
            final UrlShortcut url = UrlShortcut.parse(fileName);
            new OptionDialog(
                    MainWindow.MainWindow,
                    Messages.get("DropFilePopup.exe.title"),
                    Messages.get("DropFilePopup.exe.msg"),
                    true,
                    new DialogOption(Messages.get("DropFilePopup.exe.option_icononly_title"),
                            Messages.get("DropFilePopup.exe.option_icononly_description"),
                            () -> board.onFileDrop(url.getIconFile(), column, row)),
                    new DialogOption(Messages.get("DropFilePopup.exe.option_runonly_title"),
                            Messages.get("DropFilePopup.exe.option_runonly_description"),
                            () -> board.onShortcutDrop(column, row, url))
            ).showAndWait();
            return;
        }

        // ICON
        if (!fileName.contains(".png") && !fileName.contains(".jpg") && !fileName.contains(".gif"))
            return;

        // The user must confirm before an image replaces the icon.
        if (!ActionUtils.runScript(Messages.get("MainFrame.Message_would_you_use_dropped_file_as_new_icon_image_for_button")))
            return;

        // Works on a copy, so the stored button changes only through updateButton.
        ButtonList button = board.page.getButton(column, row).duplicate(false);
        // Images already in the icon directory are not copied, and then the button is left
        // unchanged.
        if(!fileName.contains(ActionDefaults.getIconDirectory())) {
            // Generate a filename
            long now = new Date().getTime();
            boolean resize = true;
            String extension = ".png";
            if(fileName.toLowerCase().contains(".jpg"))
                extension = ".jpg";

            // GIFs are copied as they are rather than resized, which would keep their animation.
            if(fileName.toLowerCase().contains(".gif")) {
                extension = ".gif";
                resize = false;
            }

            String iconFileName = now + extension;
            String iconFile = ActionDefaults.getIconDirectory() + File.separator + iconFileName;

            // Save the file
            try {
                if(resize)
                    Thumbnails.of(fileName)
                            .size(128, 128)
                            .imageType(BufferedImage.TYPE_INT_ARGB)
                            .toFile(iconFile);
                else
                    Files.copy(new File(fileName), new File(iconFile));
            } catch(IOException ex) {}

            button.setIcon(iconFileName);
            board.replaceButton(column, row, button);
        }
    }

    @Override
    public void onPremadeDropped(
            String userValuePairs) {
        // Get the stored id
        int theControlId = 0;
        try {
            // The payload must be the control's integer id with only surrounding whitespace;
            // anything else aborts the drop.
            theControlId = Integer.parseInt(userValuePairs.trim());
        } catch(Exception ex) {
            Logger.get().error("Premade Controls", "Could not drop premade control. Id is corrupt.");
            return;
        }

        final PremadeControl theControl = PremadeControlRegistry.get().findById(theControlId);
        if(theControl == null) {
            Logger.get().error("Premade Controls", "Could not drop premade control. No matching ID found.");
            return;
        }

        // Open a dialog to set the userValues (if any)
        final ActionContext ac = new ActionContext(column, row);
        final UserValuesDialog theDialog = new UserValuesDialog(theControl, ac, executionContext -> {
            // Parse values into the original JSON code of the button
            String theLiveJson = theControl.getJson().toString();

            for(final UserValue value : theControl.getUserValues()) {
                if(value.getType().equalsIgnoreCase("INT_STRING_LIST"))  {
                    // For INT_STRING_LIST the quotes around the placeholder are removed too, so
                    // the value becomes raw JSON, e.g. "\"$L\"" becomes [1,2].
                    theLiveJson = theLiveJson.replace("\"" + value.getPlaceholder() + "\"", value.getValue());
                } else {
                    theLiveJson = theLiveJson.replace(value.getPlaceholder(), value.getValue());
                }
            }

            try {
                // Create a new button configuration with the replaced values
                final ButtonList theNewList = ButtonList.fromJson(new JSONObject(theLiveJson));

                theNewList.applyUserValues(executionContext);

                for(ActionBase t_item : theNewList.getActions())
                    if(t_item instanceof final UserValueAction t_base)
                        t_base.applyUserValues(executionContext);

                for(ActionBase t_item : theNewList.getSecondaryActions())
                    if(t_item instanceof final UserValueAction t_base)
                        t_base.applyUserValues(executionContext);

                // Special care for Countdown Timers
                if(theNewList.getCountdownTimer() != null) {
                    // A countdown timer is kept only when it is enabled; otherwise the timer and
                    // its action are both removed.
                    if(executionContext.getOptions().isCountdownEnabled()) {
                        ((UserValueAction) theNewList.getCountdownTimer()).applyUserValues(executionContext);
                        ((UserValueAction) theNewList.getCountdownTimer()).setState(1);
                    } else {
                        theNewList.setCountdownTimer(null);
                        theNewList.setCountdownAction((ActionBase)null);
                    }
                }

                // Add it to the designer
                if(board.applyObject(new JSONObject(theNewList.serialize(false, false)), ac)) {
                    // Save the new button
                    MainWindow.MainWindow.saveConfig(false);
                    if(theControl.getAddedMessage() != null && !theControl.getAddedMessage().isBlank())
                        AlertDialog.showMessage(MainWindow.MainWindow,
                                Messages.get("PremadeControls.title_premade_button_added"),
                                theControl.getAddedMessage(),
                                AlertLevel.NORMAL);
                }
            } catch(Exception ex3) {
                Logger.get().error("Premade Controls", "Could not create new button data with uservalues. " + ex3.getMessage());
                AlertDialog.showError(MainWindow.MainWindow,
                        Messages.get("PremadeControls.error_msg.button_failed_parsing_user_values"));
            }
        });

        theDialog.show();
    }
}
