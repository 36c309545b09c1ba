package app.settings.panels;

import app.core.actions.ActionUtils;
import app.core.actions.AlertDialog;
import app.core.config.ActionDefaults;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.main.MainWindow;
import app.desktop.BackupState;
import app.desktop.EventBusHolder;
import app.desktop.ImageLoader;
import app.desktop.StringUtils;
import app.desktop.TrayManager;
import app.desktop.UiStyle;
import app.plugins.MenuState;
import app.frames.Messages;
import app.ui.theme.ButtonModel;
import app.ui.theme.OptionType;
import app.ui.theme.SettingsOptionBuilder;
import app.ui.theme.events.BridgeStatusEvent;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.apache.commons.io.FileUtils;

/**
 * Lists backup folders with view, restore and delete actions, and holds the create button,
 * auto-backup and folder-content switches, and the backup location.
 */
public final class BackupPanel extends SettingsPage {    
	private ButtonModel backupButton = null;
    private ButtonModel backupExplain = null;
    private ButtonModel folderField = null;
    private ButtonModel autoBackupSwitch = null;
    private ButtonModel excludePluginsSwitch = null;
    private ButtonModel includeIconpacksSwitch = null;
    private VBox backupList = new VBox(15);

	public BackupPanel() {
		super(2, 0, Messages.getString("Settings.option.backup"), "cat_backup.png");
		this.reload();
	}

	@Override
    public final boolean isValid() {
        // Stops at the first commit that fails, so the fields after it are left uncommitted.
        if (!this.folderField.commit()) {
            return false;
        }
        if (!this.autoBackupSwitch.commit()) {
            return false;
        }
        if (!this.excludePluginsSwitch.commit()) {
            return false;
        }
        if (!this.includeIconpacksSwitch.commit()) {
            return false;
        }
        return true;
    }
	
	@Override
    public final void save() {
        this.backupButton.revert();
        this.folderField.revert();
        this.autoBackupSwitch.revert();
        this.excludePluginsSwitch.revert();
        this.includeIconpacksSwitch.revert();
    }
	
	@Override
    public final void addContent(VBox panel) {
        this.addSettingRow(panel, null, true, null);
        SettingsPage.addControl(panel, this.backupButton);
        
        // Adds a 16 px gap between the create button and the switches.
        HBox spacing = new HBox();
        spacing.setMinHeight(16);
        panel.getChildren().add(spacing);
        
        SettingsPage.addControl(panel, this.autoBackupSwitch);
        SettingsPage.addControl(panel, this.excludePluginsSwitch);
        SettingsPage.addControl(panel, this.includeIconpacksSwitch);
        SettingsPage.addControl(panel, this.folderField);
        
        SettingsPage.addCustomTitle(panel, Messages.getString("Settings.backups.title_backup_list"));
        SettingsPage.addControl(panel, this.backupExplain);
        
        panel.getChildren().add(this.backupList);
        VBox.setMargin(this.backupList, new Insets(24, 0, 0, 30));
        
        this.refreshBackupList();
    }
	
	final void refreshBackupList() {
        // Cleared first so that repeated refreshes, such as after creating a backup, do not
        // duplicate rows.
        this.backupList.getChildren().clear();
        boolean autoBackup = false;
        File backups = new File(Pref.getInstance().getBackupFolder());
        backups.mkdirs();
        for (File entry : backups.listFiles()) {
            // Only subdirectories count as backups; plain files are skipped.
            if (!entry.isDirectory()) continue;
            String name = entry.getName();
            // A folder named "auto" in any letter case is shown as "Auto Backups" and gets no
            // restore or delete button. The flag is cleared again at the end of each pass.
            if (name.equalsIgnoreCase("auto")) {
                name = "Auto Backups";
                autoBackup = true;
            }
            
            HBox rowContainer = new HBox(15);            
            //icon
            Image image =ImageLoader.getInstance().load("cat_backup.png");
            ImageView imageView = new ImageView(image);
            rowContainer.getChildren().add(imageView);
            
            //folder name
            Label backupLabel = new Label(name);
            backupLabel.setStyle("-fx-text-fill: #ffffff;" +
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-font-family: 'Poppins';" +
                    "-fx-font-size: 14px;");

            UiStyle.setControlWidth(backupLabel, 200);

            HBox.setMargin(backupLabel, new Insets(4,0,0,0));
            rowContainer.getChildren().add(backupLabel);

            //folder size
            final Label sizeLabel = new Label(Messages.getString("Backups.label_reading_indicator"));
            sizeLabel.setStyle("-fx-text-fill: #ffffff;" +
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-font-family: 'Poppins';" +
                    "-fx-font-size: 14px;");

            UiStyle.setControlWidth(sizeLabel, 100);
            HBox.setMargin(sizeLabel, new Insets(4,0,0,0));
            rowContainer.getChildren().add(sizeLabel);

            // Each row sums its size on its own thread, so walking a large tree does not block the
            // FX thread. The label shows the reading text until the result arrives.
            Thread backupSizeThreadWorker = new Thread(new Runnable() {
                @Override
                public final void run() {
                    long size = 0;
                    try {
                        // Counts every regular file at any depth under the entry. An IOException
                        // leaves the size at 0.
                        size = Files.walk(entry.toPath())
                                .map(Path::toFile)
                                .filter(File::isFile)
                                .mapToLong(File::length)
                                .sum();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    long totalSize = size;
                    // JavaFX nodes must be changed on the FX application thread, so the label
                    // update is posted there.
                    Platform.runLater(() -> {
                        String totalSizeLabel;
                        // A zero size is shown as a bare "0" with no unit.
                        if (totalSize <= 0) {
                            totalSizeLabel = "0";
                        } else {
                            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
                            // The unit index is the base-1024 logarithm, rounded down. For 1536
                            // bytes, log10(1536)/log10(1024) is about 1.06, giving index 1, so the
                            // label reads 1536/1024 = "1.5 KB". For 1023 bytes the index is 0 and
                            // the label reads "1,023 B".
                            int digitGroup = (int)(Math.log10(totalSize) / Math.log10(1024));
                            totalSizeLabel = new DecimalFormat("#,##0.#").format((double)totalSize / Math.pow(1024, digitGroup)) + " " + units[digitGroup];
                        }
                        sizeLabel.setText(totalSizeLabel);
                    });
                }
            });
            backupSizeThreadWorker.start();

            //View Backup
            Image backupViewIcon = ImageLoader.getInstance().load("bckup_view.png");
            Button viewButton = new Button();
            viewButton.setGraphic(new ImageView(backupViewIcon));
            Tooltip viewButtonTooltip = new Tooltip(Messages.getString("SettingsFrame.view_backup"));
            viewButtonTooltip.setShowDelay(Duration.millis(1));
            viewButtonTooltip.setStyle("-fx-font-size: 12px;");
            viewButton.setTooltip(viewButtonTooltip);
            viewButton.getStyleClass().add("SettingsButton");
            viewButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public final void handle(ActionEvent e) {
                    // Goes on only when ActionUtils.runScript returns true for the confirmation
                    // message.
                    if (!ActionUtils.runScript(Messages.getString("SettingsFrame.do_you_want_to_open_backup_folder"))) {
                        return;
                    }

                    // On Linux the folder is opened from the AWT event queue; elsewhere it is
                    // opened directly from the FX handler.
                    if (TrayManager.isLinux()) {
                        EventQueue.invokeLater(() -> {
                            try {
                                Desktop.getDesktop().open(entry);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        });
                    } else {
                        try {
                            Desktop.getDesktop().open(entry);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            rowContainer.getChildren().add(viewButton);

            if (!autoBackup) {
            	//Restore Backup
                Image bckupRestoreIcon = new Image(this.getClass().getResourceAsStream("/resources/bckup_restore.png"));
                Button restoreButton = new Button();
                restoreButton.setGraphic(new ImageView(bckupRestoreIcon));
                Tooltip restoreButtonTooltip = new Tooltip(Messages.getString("SettingsFrame.restore_backup"));
                restoreButtonTooltip.setShowDelay(Duration.millis(1));
                restoreButtonTooltip.setStyle("-fx-font-size: 12px;");
                restoreButton.setTooltip(restoreButtonTooltip);
                restoreButton.getStyleClass().add("SettingsButton");
                restoreButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public final void handle(ActionEvent e) {
                        if (!ActionUtils.runScript(Messages.getString("SettingsFrame.are_you_sure_to_restore_backup"))) {
                            return;
                        }

                        // Plugins are stopped, with force for any left running, before the data
                        // folder is deleted, so none of them write into it while it is being
                        // replaced.
                        StringUtils.runWithScene(MainWindow.stage.getScene(), new Runnable() {
                            @Override
                            public final void run() {
                                File dataFolder = new File(ActionDefaults.getDataFolder());
                                try {
                                    Logger.getInstance().info("Auto-Backup", "Stopping plugins...");
                                    MenuState.getInstance().stopPlugins();

                                    Logger.getInstance().info("Auto-Backup", "Force close not stopped plugins...");
                                    MenuState.getInstance().forceStopPlugins();

                                    BackupState.getInstance().reset();

                                    Logger.getInstance().info("Auto-Backup", "Delete current data folder...");
                                    FileUtils.deleteDirectory(dataFolder);

                                    Logger.getInstance().info("Auto-Backup", "Restore backup to data folder...");
                                    // A copy failure is logged and reported, and the restart dialog
                                    // below is not shown.
                                    try {
                                        FileUtils.copyDirectory(entry, dataFolder);
                                    }
                                    catch (Exception ex) {
                                        Logger.getInstance().error("Auto-Backup", "Restore backup failed: " + ex.getMessage());
                                        Logger.getInstance().error("Auto-Backup", "Restore backup failed: Try to restore the backup manually, more information check https://www.vendor.example/faq.php?faqId=restoring-backups");
                                        AlertDialog.showMessage(MainWindow.stage, "Restoring the backup failed. Please restore the backup manually, as our websites FAQ describes.");
                                        return;
                                    }

                                    ActionUtils.showDialogLater(Messages.getString("SettingsFrame.backup_is_restored_tp_will_be_closed_please_restart"));

                                } catch (IOException e) {
                                    Logger.getInstance().error("Auto-Backup", "Backup failed: " + e.getMessage());
                                    AlertDialog.showMessage(MainWindow.stage, "Restoring the backup failed. Please try again. If it fails again, visit our websites FAQ for a guide to restore the backup manually.");
                                }
                            }
                        });
                    }
                });
                rowContainer.getChildren().add(restoreButton);
                
                
                //Delete Backup
                Image bckupDeleteIcon = new Image(this.getClass().getResourceAsStream("/resources/bckup_delete.png"), 16.0, 16.0, true, true);
                Button deleteButton = new Button();
                deleteButton.setGraphic(new ImageView(bckupDeleteIcon));
                Tooltip deleteButtonTooltip = new Tooltip(Messages.getString("SettingsFrame.delete_backup"));
                deleteButtonTooltip.setShowDelay(Duration.millis(1));
                deleteButtonTooltip.setStyle("-fx-font-size: 12px;");
                deleteButton.setTooltip(deleteButtonTooltip);
                deleteButton.getStyleClass().add("SettingsButton");
                deleteButton.setOnAction(new DeleteBackupHandler(this, entry));
                
                rowContainer.getChildren().add(deleteButton);
            }

            // Each row is inserted at the top, so rows appear in the reverse of listFiles order,
            // which the file system does not guarantee.
            this.backupList.getChildren().add(0, rowContainer);
            VBox.setMargin(rowContainer, new Insets(5, 10, 0, 10));
            
            autoBackup = false;
        }
    }

	@Override
    protected final void reload() {
        this.backupExplain = new SettingsOptionBuilder().type(OptionType.TYPE_TEXT).text(Messages.getString("SettingsFrame.backups_explain")).build();
        this.backupButton = new SettingsOptionBuilder().type(OptionType.TYPE_BUTTON).text(Messages.getString("SettingsStage.button_create_backup")).color("#ff8040").onAction(new EventHandler<ActionEvent>() {
            @Override
            public final void handle(ActionEvent actionEvent) {
                StringUtils.createBackup(MainWindow.stage);
                // The list is rebuilt as soon as createBackup returns.
                BackupPanel.this.refreshBackupList();
            }
        }).build();

        String currentFolder = Pref.getInstance().getBackupFolder();
        // A null or blank configured folder falls back to the default. currentFolder2 keeps the
        // value from reload time for the lambda below.
        if (currentFolder == null || currentFolder.isBlank()) {
            currentFolder = ActionDefaults.getBackupFolder();
        }
        final String currentFolder2 = currentFolder;

        this.folderField = new SettingsOptionBuilder().type(OptionType.TYPE_FOLDER).
            text(Messages.getString("SettingsFrame.option.folders.backup_location_explanation_title")).
            description(Messages.getString("SettingsFrame.option.folders.backup_location_explanation_desc")).
            value(currentFolder).
            onChange(value -> {
                File folder = new File((String) value);
                File[] files = folder.listFiles();
               
                // Rejects a new path that exists and is a file, cannot be listed, or is not empty;
                // a path that does not exist passes. On rejection the field goes back to its
                // original value and a BridgeStatusEvent(false) is posted.
                if (!currentFolder2.equalsIgnoreCase((String) value) && folder.exists() && (!folder.isDirectory() || files == null || files.length > 0)) {
                    ActionUtils.showErrorAlert("The selected backup folder is not empty or cannot be accessed.");
                    this.folderField.setValue(this.folderField.getOriginalValue());
                    EventBusHolder.getBus().post(new BridgeStatusEvent(false));
                    return;
                }
                // The comparison ignores case, so changing only the letter case of the same path
                // does nothing.
                if (!currentFolder2.equalsIgnoreCase((String) value)) {
                    if (ActionUtils.runScript(Messages.getString("SettingsFrane.options.ask_if_user_is_sure_to_change_backup_locations"))) {
                        // inProgress is set here, and every exit path of this branch clears it
                        // again.
                        BackupState.inProgress.set(true);
                        
                        //re-read the configured backup folder
                        String origin = Pref.getInstance().getBackupFolder();
                        if (origin == null || origin.isBlank()) {
                            origin = ActionDefaults.getBackupFolder();
                        }
                        final String originFolder = origin;
                        final String destinationFolder = (String) value;

                        if (originFolder.isBlank() || destinationFolder.isBlank()) {
                            Logger.getInstance().error("Settings", "Failed to move the backup folders, either the origin or the destination folder is empty. ");
                            BackupState.inProgress.set(false);
                            return;
                        }

                        // The move runs off the FX thread so copying does not freeze the window.
                        Thread t = new Thread(() -> {
                            File destination = new File(destinationFolder);
                            File originFolderFile = new File(originFolder);
                            if (destination.exists() || destination.mkdirs()) {
                                try {
                                    // FileUtils.moveDirectory fails when the destination exists,
                                    // so the destination, already checked to be empty, is deleted
                                    // first.
                                    FileUtils.deleteDirectory(destination);
                                    FileUtils.moveDirectory(originFolderFile, destination);

                                    // The new location is stored only after the move succeeds.
                                    Pref.getInstance().setBackupFolder(destinationFolder);

                                    EventBusHolder.getBus().post(new BridgeStatusEvent(false));
                                } catch (IOException e) {
                                    Logger.getInstance().error("Settings", "Failed to move the backup folders, error: " + e.getMessage());
                                    e.printStackTrace();
                                    BackupState.inProgress.set(false);
                                    return;
                                }
                            }

                            BackupState.inProgress.set(false);
                            Logger.getInstance().info("Settings", "Moving the backup folder from '" + originFolderFile.getAbsolutePath() + "' to '" + destination.getAbsolutePath() + "' is done!");
                        });
                        t.start();
                    } else {
                        // A declined change returns the field to its original value.
                        this.folderField.setValue(this.folderField.getOriginalValue());
                        EventBusHolder.getBus().post(new BridgeStatusEvent(false));
                    }
                }
            }).build();

        this.excludePluginsSwitch = new SettingsOptionBuilder().
                type(OptionType.TYPE_SWITCH).
                text(Messages.getString("Settings.Backups.exclude_plugins_folder_title")).
                description(Messages.getString("Settings.Backups.exclude_plugins_folder_desc")).
                value(Pref.getInstance().isExcludePluginsFromBackup()).
                onChange(value -> {
                    // Each switch writes to Pref as soon as it changes, outside save.
                    Pref.getInstance().setExcludePluginsFromBackup((Boolean) value);
                }).build();

        this.autoBackupSwitch = new SettingsOptionBuilder().
                type(OptionType.TYPE_SWITCH).
                text(Messages.getString("Settings.Backups.create_auto_backups_title")).
                description(Messages.getString("Settings.Backups.create_auto_backups_desc")).
                value(Pref.getInstance().isAutoBackupEnabled()).
                onChange(value -> {
                    Pref.getInstance().setAutoBackupEnabled((Boolean) value);
                }).build();

        this.includeIconpacksSwitch = new SettingsOptionBuilder().
                type(OptionType.TYPE_SWITCH).
                text(Messages.getString("Settings.Backups.include_iconpacks_folder_title")).
                description(Messages.getString("Settings.Backups.include_iconpacks_folder_desc")).
                value(Pref.getInstance().isIncludeIconpacksInBackup()).
                onChange(value -> {
                    Pref.getInstance().setIncludeIconpacksInBackup((Boolean) value);
                }).build();
    }
	
}
