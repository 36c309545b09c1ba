/*
 * Starts or cancels a user timeout through PluginRegistry.timeoutUser. The constructor sets
 * metadata and defaults for k1, k2, k3, kTO and kMSG. createPane builds the editor and keeps
 * references to the duration and reason controls, which updateFieldVisibility hides while k2
 * selects Cancel. execute parses kTO only when starting, resolves and normalizes the user, and
 * calls the registry. It maps JSON status codes to log lines, and a 401 naming
 * moderator:manage:banned_users requests reauthorization.
 */
package app.twitch.action;

import app.plugins.twitch.PluginRegistry;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Implementation for Timeout RAW
 */
public class TwitchTimeoutRawAction extends ActionBase {

	public static String actionKey = "KEY_TWITCH_TIMEOUT_RAW_ACTION";
	/**
	 * These four controls are null until createPane runs, and all four are assigned in the same
	 * createPane call, so a non-null timeRow means the others are set too.
	 */
	private Label arrowLabel = null;
	private Label reasonLabel = null;
	private HBox messageRow = null;
	private HBox timeRow = null;

	public static final HashSet<Integer> IS_ALLOWED_IN;
	
	static {
		IS_ALLOWED_IN = new HashSet<Integer>();
		IS_ALLOWED_IN.add( 0 );
		IS_ALLOWED_IN.add( 10 );
		IS_ALLOWED_IN.add( 1 );
		IS_ALLOWED_IN.add( 9 );
		IS_ALLOWED_IN.add( 5 );
		IS_ALLOWED_IN.add( 4 );
	}

	private static ArrayList<ChoiceOption> loginOptions = new ArrayList<>();
	static {
	loginOptions.add(new ChoiceOption(Integer.valueOf(0),
			Messages.a("Twitch.option.loginname")));
	loginOptions.add(new ChoiceOption(Integer.valueOf(1),
			Messages.a("Twitch.option.id")));
	}
	/**
	 * Key 0 starts a timeout and key 1 cancels; execute passes k2 == 0 as the start flag, and
	 * updateFieldVisibility hides fields only for exactly 1.
	 */
	private static ArrayList<ChoiceOption> timeoutOptions = new ArrayList<>();
	static {
	timeoutOptions.add(new ChoiceOption(Integer.valueOf(0),
			"Start Timeout"));
	timeoutOptions.add(new ChoiceOption(Integer.valueOf(1),
			"Cancel Timeout"));
	}

	/**
	 * default constructor with defaults
	 */
	public TwitchTimeoutRawAction() {
		put("kActionType", actionKey);
		put("kName", "Twitch Time Out (RAW)");
		put("kMN", Messages.a("Twitch.MenuItem_timeout_user") + " (RAW)");
		put("kCI", Integer.valueOf(11));
	    put("kColorIndex", Integer.valueOf(10));
	    put("kIsEvent", Boolean.FALSE);
		put("kIsEdit", Boolean.FALSE);
		put("kIsOnHoldReady", Boolean.FALSE);
		put("link_ref", "twitch-raw-time-out");

		putDefault("k3", Integer.valueOf(0)); // use id or login
		putDefault("k1", ""); // username string or variable
		putDefault("k2", Integer.valueOf(0)); // start or stop timeout
		putDefault("kTO", ""); // timeout time in seconds
		putDefault("kMSG", ""); // optional reason message for the timeout
	}

	@Override
	public final void execute(ActionContext2 context) {

		String uname = VariableResolver.resolve((String) get("k1"), context);
		int iUseID = (Integer) get("k3");
		int k2 = (Integer) get("k2");
		// kTO is parsed as stored, without the variable resolution applied to k1 and kMSG.
		String sTO = (String) get("kTO");
		// Stays 0 for a cancel, since the duration is not parsed then.
		int iTO = 0;
		// the time is only needed when starting a timeout
		if (k2 == 0) {
			try {
				// Integer.parseInt rejects the empty default, spaces and decimals, so "" or "10.5"
				// abort the action with the log line below, while "600" gives 600.
				iTO = Integer.parseInt(sTO);
			} catch (Exception e) {
				Logger.getInstance().error("Twitch", "Could not parse the time for the time out, action not executed. Please use only the allowed amount of seconds.");
				return;
			}
		}
		
		// The reason is resolved and sent even for a cancel, though the pane hides its field in
		// that case.
		String msg = VariableResolver.resolve((String) get("kMSG"), context);

		if (iUseID == 0) {
			// Only login names are lowercased and normalized; ids pass through unchanged.
			uname = PluginRegistry.normalizeUsername(uname.toLowerCase());
		}

		// Passes the start flag, the parsed seconds and the reason; a blank result means there is
		// nothing to report.
		String result = PluginRegistry.timeoutUser( uname, k2 == 0, iTO, msg);
		if (!result.isBlank()) {
			try {
				  JSONObject jo = new JSONObject(result);
				  // A missing status counts as 200 and falls to the silent default branch.
				  int iStatus = jo.optInt("status", 200);
				  String sMessage = jo.optString("message", "");


				  switch(iStatus) {
				  case 400:
					  Logger.getInstance().error("Twitch", "Timeout user failed. Bad Request: " + sMessage);
					  break;
				  case 401:
					  // getString throws when message is absent, sending this 401 to the catch.
					  String w = jo.getString("message");
					  if (w.contains("moderator:manage:banned_users")) {
						  PluginRegistry.requestReauthorization();
					  } else {
						  Logger.getInstance().error("Twitch", "Timeout user failed. " + sMessage);
					  }
					  break;
				  case 403:
					  Logger.getInstance().error("Twitch", "Timeout user failed. You are not allowed: " + sMessage);
					  break;
				  case 409:
					  Logger.getInstance().error("Twitch", "Timeout user failed. Conflicting actions, please try again later.");
					  break;
				  case 429:
					  Logger.getInstance().error("Twitch", "Timeout user failed. Too Many requests! : " + sMessage);
					  break;
				  default:
					  break;
				  }
				  
				} catch (Exception e) {
					Logger.getInstance().error("Twitch", "Timeout user failed. Something went wrong: " + e.getMessage());
					return;
				}
		}
		return;

	}

	@Override
	public final Pane createPane(int x, int y, int width, int height, int padding) {
		if (this.paneBuilder != null) {
			return this.paneBuilder;
		}
		this.paneBuilder = new ActionPaneBuilder(this);

		int k2 = (Integer) get("k2");
		// Besides storing the choice, the listener reapplies visibility, so the duration and
		// reason controls disappear as soon as Cancel is picked.
		this.paneBuilder.add(1, ChoiceOption.findOption(k2, timeoutOptions), timeoutOptions,
				value -> {
					set("k2", Integer.valueOf(value.getKey()));
					updateFieldVisibility();
				});

		this.paneBuilder.add(2, ChoiceOption.findOption(((Integer) get("k3")).intValue(), loginOptions), loginOptions,
				value -> set("k3", Integer.valueOf(value.getKey())));

		this.paneBuilder.add(2, (String) get("k1"), (ValueListener2<String>) value -> set("k1", value));

		// The arrow label and the controls after it are kept in fields so updateFieldVisibility
		// can toggle them.
		this.arrowLabel = this.paneBuilder.add(2, " -> ", true);
		String kTO = (String) get("kTO");
		this.timeRow = this.paneBuilder.add(2, kTO, (ValueListener2<String>) value -> set("kTO", value));

	this.reasonLabel = this.paneBuilder.add(2, Messages.a("Twitch.timeout.lbl_reason"), true);
	String kMSG = (String) get("kMSG");
	this.messageRow = this.paneBuilder.add(2, kMSG, (ValueListener2<String>) value -> set("kMSG", value));


		this.paneBuilder.add(3, "", true);

		// Applied once after all controls exist, so a stored Cancel opens with the fields already
		// hidden.
		updateFieldVisibility();

		return this.paneBuilder;
	}

	/**
	 * The UI code to hide the timout fields when cancel is selected
	 */
	private void updateFieldVisibility() {
		// Before createPane has run there are no controls to change, so the call does nothing.
		if (this.timeRow != null) {
			boolean isCancel = (Integer) get("k2") == 1;
			// setManaged(false) as well as setVisible(false) takes the controls out of layout so
			// they leave no gap; both are restored together for Start.
			if (isCancel) {
				this.timeRow.setVisible(false);
				this.timeRow.setManaged(false);
				this.arrowLabel.setVisible(false);
				this.arrowLabel.setManaged(false);
				
				this.reasonLabel.setVisible(false);
				this.reasonLabel.setManaged(false);
				this.messageRow.setVisible(false);
				this.messageRow.setManaged(false);
			} else {
				this.timeRow.setVisible(true);
				this.timeRow.setManaged(true);
				this.arrowLabel.setVisible(true);
				this.arrowLabel.setManaged(true);
				
				this.reasonLabel.setVisible(true);
				this.reasonLabel.setManaged(true);
				this.messageRow.setVisible(true);
				this.messageRow.setManaged(true);
			}
		}
	}
}
