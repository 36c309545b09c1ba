/*
 * Bans or unbans a chat user through PluginRegistry.banUnban. The constructor sets metadata and
 * defaults for k1 (name or id text), k2 (ban choice), k3 (login-or-id choice) and kMSG (reason),
 * and createPane binds choice boxes and text fields to those keys. execute resolves variables in
 * the name and reason, normalizes login names, makes the call and turns a JSON error status into a
 * log line. A 401 naming the moderator:manage:banned_users scope triggers a reauthorization
 * request instead of a log line.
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

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Implementation for Ban/Unban User
 */
public class TwitchBanUnbanAction extends ActionBase {

	public static String actionKey = "KEY_TWITCH_BAN_UNBAN_ACTION";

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
	
	/**
	 * Key 0 means the entered text is a login name and key 1 an id; execute normalizes only for
	 * key 0.
	 */
	private static ArrayList<ChoiceOption> userOptions = new ArrayList<>();
	static {
		userOptions.add(new ChoiceOption(Integer.valueOf(0),
			Messages.a("Twitch.option.loginname")));
		userOptions.add(new ChoiceOption(Integer.valueOf(1),
			Messages.a("Twitch.option.id")));
	}
	/**
	 * Key 0 is Ban and any other key acts as Unban, since execute passes k2 == 0 as the ban flag.
	 */
	private static ArrayList<ChoiceOption> banOptions = new ArrayList<>();
	static {
		banOptions.add(new ChoiceOption(Integer.valueOf(0),
			"Ban"));
		banOptions.add(new ChoiceOption(Integer.valueOf(1),
			"Unban"));
	}

	/**
	 * default constructor with defaults
	 */
	public TwitchBanUnbanAction() {
		put("kActionType", actionKey);
		put("kName", "Twitch Ban/Unban User");
		put("kMN", Messages.a("Twitch.MenuItem_ban_unban_user"));
		put("kCI", Integer.valueOf(11));
	    put("kColorIndex", Integer.valueOf(10));
	    put("kIsEvent", Boolean.FALSE);
		put("kIsEdit", Boolean.FALSE);
		put("kIsOnHoldReady", Boolean.FALSE);
		put("orderNr", 999);
		put("link_ref", "twitch-ban-unban-user");

		putDefault("k3", Integer.valueOf(0)); // use id or login
		putDefault("k1", ""); // username string or variable
		putDefault("k2", Integer.valueOf(0)); // ban or unban
		putDefault("kMSG", ""); // optional reason message
	}

	@Override
	public final void execute(ActionContext2 context) {

		String uname = VariableResolver.resolve((String) get("k1"), context);
		int iUseID = (Integer) get("k3");
		int k2 = (Integer) get("k2");
		String msg = VariableResolver.resolve((String) get("kMSG"), context);

		// Only login names are lowercased and normalized; ids are sent exactly as resolved.
		if (iUseID == 0) {
			uname = PluginRegistry.normalizeUsername(uname.toLowerCase());
		}

		// A true second argument bans and false unbans; a blank result skips all status handling
		// and ends quietly.
		String result = PluginRegistry.banUnban( uname, k2 == 0, msg);
		if (!result.isBlank()) {
			try {
				  JSONObject jo = new JSONObject(result);
				  // A body without a status field counts as 200, which reaches the default branch
				  // and logs nothing.
				  int iStatus = jo.optInt("status", 200);
				  String sMessage = jo.optString("message", "");


				  switch(iStatus) {
				  case 400:
					  Logger.getInstance().error("Twitch", "Ban/Unban user failed. Bad Request: " + sMessage);
					  break;
				  case 401:
					  // getString throws if message is absent, so such a 401 lands in the catch
					  // and is logged there rather than asking for reauthorization.
					  String w = jo.getString("message");
					  if (w.contains("moderator:manage:banned_users")) {
						  PluginRegistry.requestReauthorization();
					  } else {
						  Logger.getInstance().error("Twitch", "Ban/Unban user failed. " + sMessage);
					  }
					  break;
				  case 403:
					  Logger.getInstance().error("Twitch", "Ban/Unban user failed. You are not allowed: " + sMessage);
					  break;
				  case 409:
					  Logger.getInstance().error("Twitch", "Ban/Unban user failed. Conflicting actions, please try again later.");
					  break;
				  case 429:
					  Logger.getInstance().error("Twitch", "Ban/Unban user failed. Too Many requests! : " + sMessage);
					  break;
				  default:
					  break;
				  }
				  
				} catch (Exception e) {
					// Covers results that are not JSON as well as the 401 without a message field.
					Logger.getInstance().error("Twitch", "Ban/Unban user failed. Something went wrong: " + e.getMessage());
					return;
				}
		}
		return;
	}

	@Override
	public final Pane createPane(int x, int y, int width, int height, int paddingTop) {
		// Built once and cached, like the other actions' panes.
		if (this.paneBuilder != null) {
			return this.paneBuilder;
		}
		this.paneBuilder = new ActionPaneBuilder(this);

		this.paneBuilder.add(1, ChoiceOption.findOption(((Integer) get("k2")).intValue(), banOptions), banOptions,
				value -> set("k2", Integer.valueOf(value.getKey())));

		this.paneBuilder.add(2, ChoiceOption.findOption(((Integer) get("k3")).intValue(), userOptions), userOptions,
				value -> set("k3", Integer.valueOf(value.getKey())));

		this.paneBuilder.add(2, (String) get("k1"), (ValueListener2<String>) value -> set("k1", value));

		this.paneBuilder.add(2, Messages.a("Twitch.timeout.lbl_reason"), true);
		this.paneBuilder.add(2, (String) get("kMSG"), (ValueListener2<String>) value -> set("kMSG", value));

		this.paneBuilder.add(3, "", true);

		return this.paneBuilder;
	}
}
