/*
 * Builds the Twitch settings page: an explanation text, an access-token field whose button opens
 * the token request URL, and a custom-rewards section listing each reward with a "..." menu.
 * initControls creates the controls once during construction; populate adds them to the parent and
 * fills rewardsBox through refreshRewards, which rebuilds the rows from PluginRegistry on each
 * call. Reward changes go through PluginRegistry with callbacks given this page, and new or edited
 * rewards open a RewardEditDialog. Changing the token stores it, resets the registry and posts a
 * reconnect event, a server command and a refresh event on the shared event bus, in that order.
 */
package app.settings.panels;

import app.plugins.twitch.PluginRegistry;
import app.integrations.twitch.events.ServerCommand;
import app.integrations.twitch.events.TwitchReconnectEvent;
import app.integrations.twitch.events.TwitchRefreshEvent;
import app.integrations.twitch.CustomReward;
import app.integrations.twitch.dialogs.RewardEditDialog;
import app.main.MainWindow;
import app.core.utilities.Pref;
import app.core.theme.HueColors;
import app.core.style.StyleProvider;
import app.desktop.ColorUtils;
import app.desktop.EventBusHolder;
import app.desktop.ImageLoader;
import app.desktop.MouseControl;
import app.desktop.StringUtils;
import app.desktop.UiStyle;
import app.frames.Messages;
import app.ui.theme.ButtonModel;
import app.ui.theme.OptionType;
import app.ui.theme.SettingsOptionBuilder;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public final class TwitchSettingsPage extends SettingsPage {

    private ButtonModel explanation = null;
    private ButtonModel tokenField = null;
    private ButtonModel newRewardButton = null;
    /**
     * Holds only the reward rows or the no-rewards label; populate adds it below the new-reward
     * button.
     */
    private VBox rewardsBox = new VBox(15.0d);


    public TwitchSettingsPage() {
        super(2, 10, Messages.get("Settings.option.twitch"), "cat_twitch.png");
        this.setColor(ColorUtils.toColor(HueColors.ResourceKeys.get(10)));
        this.initControls();
    }


    @Override
    public final void populate(VBox parent) {

        addHeader(parent, null, true, null);

        addOption(parent, explanation);

        addOption(parent, tokenField);

        addSectionTitle(parent, Messages.get("Twitch.settings.section_title_custom_rewards"));

        addOption(parent, newRewardButton);

        parent.getChildren().add(this.rewardsBox);
        VBox.setMargin(this.rewardsBox, new Insets(24.0d, 0.0d, 0.0d, 30.0d));

        // Filled after the box is attached, so the rows appear in the page just built.
        this.refreshRewards();

    }


    @Override
    public final boolean validate() {

        // Only the token field is committed; the explanation text and the new-reward button carry
        // no value.
        if(this.tokenField.commit() == false) {
            return false;
        }

        return true;

    }


    @Override
    public final void save() {
        this.tokenField.revert();
    }


    @Override
    protected final void initControls() {

        this.explanation = new SettingsOptionBuilder()
              .type(OptionType.TYPE_TEXT)
              .title(Messages.get("SettingsFrame.twitch_explain"))
              .build();

        this.tokenField = new SettingsOptionBuilder()
            .type(OptionType.TYPE_BUTTON_TEXTFIELD)
            .title(Messages.get("SettingsFrame.Twitch_access_token"))
            .buttonText(Messages.get("Generic.request"))
            .value(Pref.getInstance().getTwitchToken())
            .onAction((event) -> {
                // The request button opens the token URL supplied by PluginRegistry; the field's
                // value is not changed by this.
                StringUtils.openUrl(PluginRegistry.getTokenUrl());
            })
            .onChange((newValue) -> {

                final String v = (String)newValue;
                // The token is stored first; the registry is then reset and three events are
                // posted on the shared bus.
                Pref.getInstance().setTwitchToken(v);

                PluginRegistry.reset();
                EventBusHolder.getBus().post(new TwitchReconnectEvent());
                EventBusHolder.getBus().post(new ServerCommand("-999"));
                EventBusHolder.getBus().post(new TwitchRefreshEvent());

            })
            .build();

        this.newRewardButton = new SettingsOptionBuilder()
            .type(OptionType.TYPE_BUTTON)
            .title(Messages.get("General.new"))
            .color("#006DB7")
            .onAction((event) -> {
                // Passes null, so the dialog opens without an existing reward.
                this.editReward(null);
            })
            .build();

    }


    final void refreshRewards() {

        // Cleared first so each refresh replaces the previous rows.
        this.rewardsBox.getChildren().clear();

        final ArrayList<CustomReward> rewards = PluginRegistry.getCustomRewards();
        // A null list and an empty list both show the same placeholder label.
        if(rewards == null || rewards.size() <= 0) {

            final Label noRewards = new Label(Messages.get("Twitch.settings.customrewards.no_rewards_label"));
            noRewards.setStyle("-fx-text-fill: #ffffff;-fx-padding: 0 0 0 0;-fx-font-family: 'Poppins';-fx-font-size: 14px;");
            noRewards.setWrapText(true);
            noRewards.setMaxWidth(650.0d);
            VBox.setMargin(noRewards, new Insets(12.0d, 0.0d, 0.0d, 30.0d));
            this.rewardsBox.getChildren().add(noRewards);

            return;
        }

        // Each reward gets one row in list order: an icon, the title at 350 wide, the cost with "
        // CP" appended (a cost of 500 shows "500 CP"), the status text in the reward's status
        // color, and the options button.
        rewards.forEach(r -> {

            final HBox rewardBox = new HBox(10.0d);

            final ImageView icon = new ImageView(ImageLoader.getInstance().getImage("cat_backup.png"));
            rewardBox.getChildren().add(icon);
            final Label nameLabel = new Label(r.getTitle());
            nameLabel.setStyle("-fx-text-fill: #ffffff;-fx-padding: 0 0 0 0;-fx-font-family: 'Poppins';-fx-font-size: 14px;");
            UiStyle.setFixedWidth(nameLabel, 350);
            HBox.setMargin(nameLabel, new Insets(4.0d, 0.0d, 0.0d, 0.0d));
            rewardBox.getChildren().add(nameLabel);

            final Label costLabel = new Label(r.getCost() + " CP");
            costLabel.setStyle("-fx-text-fill: #ffffff;-fx-padding: 0 0 0 0;-fx-font-family: 'Poppins';-fx-font-size: 14px;");
            UiStyle.setFixedWidth(costLabel, 100);
            HBox.setMargin(costLabel, new Insets(4.0d, 0.0d, 0.0d, 0.0d));
            rewardBox.getChildren().add(costLabel);

            final Label statusLabel = new Label(r.getStatusText());
            statusLabel.setStyle("-fx-text-fill: " + r.getStatusColor() + ";-fx-padding: 0 0 0 0;"
                                + "-fx-font-family: 'Poppins';-fx-font-size: 14px;");
            UiStyle.setFixedWidth(statusLabel, 100);
            HBox.setMargin(statusLabel, new Insets(4.0d, 0.0d, 0.0d, 0.0d));
            rewardBox.getChildren().add(statusLabel);

            final Button options = new Button("...");
            options.getStyleClass().add("SettingsTwitchCustomRewardOptionsButton");
            options.setOnAction((event) -> {

                // The menu is built fresh on each click, so its items follow the reward's flags at
                // that moment.
                final ContextMenu ctxMenu = new ContextMenu();
                ctxMenu.getStyleClass().add("GenericContextMenuNonFixedWidth");
                ctxMenu.setStyle(StyleProvider.getInstance().getContextMenuStyle());

                // Only the opposite of the current pause state is offered: a paused reward shows
                // resume, which clears the flag on the object and then sends the update.
                if(r.isPaused()) {
                    final MenuItem activate = new MenuItem();
                    activate.setText(Messages.get("General.resume"));
                    activate.setOnAction((active) -> {
                        r.setPaused(false);
                        updateReward(r);
                    });
                    ctxMenu.getItems().addAll(activate);
                }
                else {
                    final MenuItem deactivate = new MenuItem();
                    deactivate.setText(Messages.get("General.pause"));
                    deactivate.setOnAction((active) -> {
                        r.setPaused(true);
                        updateReward(r);
                    });
                    ctxMenu.getItems().addAll(deactivate);
                }

                // Likewise only the opposite of the enabled state is offered, and the flag is
                // changed on the object before updateReward sends it.
                if(r.isEnabled()) {
                    final MenuItem disableTwitch = new MenuItem();
                    disableTwitch.setText(Messages.get("General_disable"));
                    disableTwitch.setOnAction((active) -> {
                        r.setEnabled(false);
                        updateReward(r);
                    });
                    ctxMenu.getItems().addAll(disableTwitch);
                }
                else {
                    final MenuItem enableTwitch = new MenuItem();
                    enableTwitch.setText(Messages.get("General_enable"));
                    enableTwitch.setOnAction((active) -> {
                        r.setEnabled(true);
                        updateReward(r);
                    });
                    ctxMenu.getItems().addAll(enableTwitch);
                }

                ctxMenu.getItems().add(new SeparatorMenuItem());

                final MenuItem edit = new MenuItem();
                edit.setText(Messages.get("Generic.edit"));
                edit.setOnAction((active) -> {
                    editReward(r);
                });
                ctxMenu.getItems().addAll(edit);

                ctxMenu.getItems().add(new SeparatorMenuItem());

                final MenuItem remove = new MenuItem();
                remove.setText(Messages.get("General.remove"));
                remove.setOnAction((active) -> {
                    // Removal goes through PluginRegistry with a callback bound to this page.
                    PluginRegistry.removeCustomReward(r, new RewardRemoveCallback(this));
                });
                ctxMenu.getItems().addAll(remove);

                // The menu opens at the current mouse position over the main window's stage.
                ctxMenu.show(MainWindow.stage, MouseControl.getMouseX(), MouseControl.getMouseY());

            });
            rewardBox.getChildren().add(options);

            this.rewardsBox.getChildren().add(rewardBox);

        });

    }


    final void registerListeners() {

        // Loads the rewards twice, once with true and a refresh listener and once with false and a
        // state listener, both bound to this page.
        PluginRegistry.loadCustomRewards(new RewardsRefreshListener(this), true);
        PluginRegistry.loadCustomRewards(new RewardsStateListener(this), false);

    }


    private void updateReward(final CustomReward r) {
        // The changed reward is sent with a callback bound to this page.
        PluginRegistry.updateCustomReward(r, new RewardUpdateCallback(this));
    }


    private void editReward(final CustomReward r) {
        // The dialog receives the reward, which is null for a new one, and a save callback bound
        // to this page.
        final RewardEditDialog editDialog = new RewardEditDialog(r, new RewardSaveCallback(this));
        editDialog.show();
    }

}
