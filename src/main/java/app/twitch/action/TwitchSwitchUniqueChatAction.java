/*
 * Turns the channel's unique-chat setting on or off through PluginRegistry.switchUniqueChat. The
 * constructor sets metadata and the k2 default, and createPane binds a two-option choice to k2.
 * execute sends k2 == 0 as the flag, then reads an optional JSON status from the result. 400 and
 * 403 are logged, and a 401 naming the moderator:manage:chat_settings scope requests
 * reauthorization, while other 401s are logged.
 */
package app.twitch.action;

import app.plugins.twitch.PluginRegistry;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Implementation for Switching Unique Chat on Twitch
 */
public class TwitchSwitchUniqueChatAction extends ActionBase {

	public static String actionKey = "KEY_TWITCH_SET_UNIQUE_CHAT_ACTION";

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
	 * Key 0 is labelled on and key 1 off; execute treats any key other than 0 as off.
	 */
	private static ArrayList<ChoiceOption> uniqueChatOptions = new ArrayList<>();
	static {
		uniqueChatOptions.add(new ChoiceOption(Integer.valueOf(0),
			Messages.a("General_on")));
		uniqueChatOptions.add(new ChoiceOption(Integer.valueOf(1),
			Messages.a("General_off")));
	}

	/**
	 * default constructor with defaults
	 */
	public TwitchSwitchUniqueChatAction() {
		put("kActionType", actionKey);
		put("kName", "Twitch Switch Unique Chat");
		put("kMN", Messages.a("Twitch.MenuItem_switch_unique_chat"));
		put("kCI", Integer.valueOf(11));
	    put("kColorIndex", Integer.valueOf(10));
	    put("kIsEvent", Boolean.FALSE);
		put("kIsEdit", Boolean.FALSE);
		put("kIsOnHoldReady", Boolean.FALSE);
		put("link_ref", "twitch-switch-unique-chat");

		// Defaults to 0, so a new action turns unique chat on.
		putDefault("k2", Integer.valueOf(0)); 
	}

	@Override
	public final void execute(ActionContext2 context) {

		int k2 = (Integer) get("k2");

		String result = PluginRegistry.switchUniqueChat(k2 == 0);
		// A blank result is treated as success and nothing is logged.
		if (!result.isBlank()) {
			try {
				  JSONObject jo = new JSONObject(result);
				  // A missing status defaults to 200, and statuses not listed below, such as 409
				  // or 429, produce no log line here.
				  int iStatus = jo.optInt("status", 200);
				  String sMessage = jo.optString("message", "");

				  switch(iStatus) {
				  case 400:
					  Logger.getInstance().error("Twitch", "Switching Unique chat failed. Bad Request: " + sMessage);
					  break;
				  case 401:
					  // Throws when message is missing, so that 401 is reported through the catch
					  // instead.
					  String w = jo.getString("message");
					  if (w.contains("moderator:manage:chat_settings")) {
						  PluginRegistry.requestReauthorization();
					  } else {
						  Logger.getInstance().error("Twitch", "Switching Unique chat failed. " + sMessage);
					  }
					  break;
				  case 403:
					  Logger.getInstance().error("Twitch", "Switching Unique chat failed. You are not allowed: " + sMessage);
					  break;
				  default:
					  break;
				  }
				  
				} catch (Exception e) {
					Logger.getInstance().error("Twitch", "Switching Unique chat failed. Something went wrong: " + e.getMessage());
					return;
				}
		}
		return;

	}

	@Override
	public final Pane createPane(int x, int y, int width, int height, int paddingTop) {
		// The pane is created once and returned from cache afterwards.
		if (this.paneBuilder != null) {
			return this.paneBuilder;
		}
		this.paneBuilder = new ActionPaneBuilder(this);

		this.paneBuilder.addLabel(1, Messages.a("TwitchUniqueChatAction.prefix"));

		this.paneBuilder.add(3, ChoiceOption.findOption(((Integer) get("k2")).intValue(), uniqueChatOptions), uniqueChatOptions,
				value -> set("k2", Integer.valueOf(value.getKey())));

		return this.paneBuilder;
	}
}
