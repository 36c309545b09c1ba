/*
 * Builds a dialog with title and cost fields, filled in from an existing reward when one is given.
 * show() returns at once, and the outcome is handled when the dialog hides. With an OK result,
 * save parses the cost and then either creates a new reward or changes the given one through
 * PluginRegistry, which reports back to the callback.
 */
package app.integrations.twitch.dialogs;

import app.frames.Messages;
import app.integrations.twitch.CustomReward;
import app.integrations.twitch.RewardCallback;
import app.main.MainWindow;
import app.plugins.twitch.PluginRegistry;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Edits the title and cost of a channel-point reward, or, for a null reward, creates one. OK
 * sends the change to Twitch; the callback is told the outcome.
 */
public class RewardEditDialog {

	private final CustomReward reward;
	private final RewardCallback callback;
	private final Dialog<ButtonType> dialog = new Dialog<>();
	private final TextField title = new TextField();
	private final TextField cost = new TextField();

	public RewardEditDialog(CustomReward reward, RewardCallback callback) {
		this.reward = reward;
		this.callback = callback;
		// Without a main window the dialog opens with no owner.
		if (MainWindow.stage != null) {
			dialog.initOwner(MainWindow.stage);
		}
		dialog.setTitle(Messages.get("Twitch.settings.customrewards.edit_title"));
		// For a new reward both fields start empty.
		if (reward != null) {
			title.setText(reward.getTitle());
			cost.setText(String.valueOf(reward.getCost()));
		}
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.addRow(0, new Label(Messages.get("Twitch.settings.customrewards.label_title")), title);
		grid.addRow(1, new Label(Messages.get("Twitch.settings.customrewards.label_cost")), cost);
		dialog.getDialogPane().setContent(grid);
		dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
		// Saving runs on hide, so any result other than OK, such as Cancel, leaves the reward
		// unchanged and does not call the callback.
		dialog.setOnHidden(e -> {
			if (dialog.getResult() == ButtonType.OK) {
				save();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	private void save() {
		int c;
		try {
			// Surrounding spaces are trimmed, so " 50 " gives 50. Input such as "5x" or an empty
			// field tells the callback false and sends nothing.
			c = Integer.parseInt(cost.getText().trim());
		} catch (NumberFormatException e) {
			callback.done(false, "The cost is not a number: " + cost.getText());
			return;
		}
		if (reward == null) {
			PluginRegistry.createCustomReward(new CustomReward(title.getText().trim(), c), callback);
		} else {
			// The existing reward object is changed in place before the update request is made.
			reward.setTitle(title.getText().trim());
			reward.setCost(c);
			PluginRegistry.updateCustomReward(reward, callback);
		}
	}
}
