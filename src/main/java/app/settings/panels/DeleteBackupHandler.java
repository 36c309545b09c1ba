/*
 * Deletes one backup folder when its delete button is pressed, logs the result and then has the
 * owning panel rebuild its backup list. The panel and folder are fixed at construction.
 */
package app.settings.panels;

import app.core.actions.ActionUtils;
import app.core.logging.Logger;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.apache.commons.io.FileUtils;

/**
 * The delete button of one backup: after the user confirms, the backup folder is deleted and the
 * list is shown again.
 */
final class DeleteBackupHandler implements EventHandler<ActionEvent> {

    private final BackupPanel panel;
    private final File backup;

    DeleteBackupHandler(BackupPanel panel, File backup) {
        this.panel = panel;
        this.backup = backup;
    }

    @Override
    public void handle(ActionEvent event) {
        // The delete goes ahead only when runScript returns true; a false result returns before
        // the disk or the list is touched.
        if (!ActionUtils.runScript(Messages.getString("SettingsFrame.are_you_sure_to_delete_backup"))) {
            return;
        }
        try {
            FileUtils.deleteDirectory(backup);
            Logger.getInstance().info("Backup", "Backup deleted: " + backup.getAbsolutePath());
        } catch (IOException e) {
            // A failed delete is logged, not rethrown, so the handler still reaches the refresh
            // below.
            Logger.getInstance().error("Backup", "Could not delete the backup " + backup.getAbsolutePath() + ": " + e.getMessage());
        }
        // The refresh runs after success and failure alike, so the list shows what is actually
        // left on disk.
        panel.refreshBackupList();
    }
}
