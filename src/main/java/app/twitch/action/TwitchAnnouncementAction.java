/*
 * Sends a chat announcement through PluginRegistry. The constructor stores fixed metadata and the
 * defaults for k1 and k2, and the pane built by createPane writes user edits back into those keys.
 * execute reads them, resolves variables in the message, maps k1 to a colour name and passes both
 * to PluginRegistry.announce. The returned text is logged, and when it parses as JSON describing a
 * 401 that mentions the moderator:manage:announcements scope, a reauthorization is requested.
 * Every other outcome, including text that is not JSON, ends without further action.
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

public class TwitchAnnouncementAction extends ActionBase {

	/**
	 * Stored under kActionType by the constructor.
	 */
	public static String actionKey = "KEY_TWITCH_ANNOUNCEMENT";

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
	 * Choice list for the colour picker; keys 0 to 4 match the cases of the switch in execute, so
	 * a new option here also needs a case there or it falls back to primary.
	 */
	private static ArrayList<ChoiceOption> colorOptions = new ArrayList<>();
	static {
		colorOptions.add(new ChoiceOption(Integer.valueOf(0),
			Messages.a("TwitchAnnouncementAction.color_primary")));
		colorOptions.add(new ChoiceOption(Integer.valueOf(1),
			Messages.a("TwitchAnnouncementAction.color_blue")));
		colorOptions.add(new ChoiceOption(Integer.valueOf(2),
			Messages.a("TwitchAnnouncementAction.color_green")));
		colorOptions.add(new ChoiceOption(Integer.valueOf(3),
			Messages.a("TwitchAnnouncementAction.color_orange")));
		colorOptions.add(new ChoiceOption(Integer.valueOf(4),
			Messages.a("TwitchAnnouncementAction.color_purple")));			
	}

	/**
	 * put sets fixed metadata, while putDefault sets the editable values k1 (colour key) and k2
	 * (message text) that execute and createPane read.
	 */
	public TwitchAnnouncementAction() {
		put("kActionType", actionKey);
		put("kName", "Twitch Announcement");
		put("kMN", Messages.a("Twitch.MenuItem_announcement"));
		put("kCI", Integer.valueOf(11));
	    put("kColorIndex", Integer.valueOf(10));
	    put("kIsEvent", Boolean.FALSE);
		put("kIsEdit", Boolean.FALSE);
		put("kIsOnHoldReady", Boolean.FALSE);
		put("link_ref", "twitch-announcement");
		put("orderNr", 4);

		putDefault("k1", Integer.valueOf(0)); // color to announce
		putDefault("k2", ""); // Message to announce
	}

	@Override
	public final void execute(ActionContext2 context) {

		String sMessage = VariableResolver.resolve((String) get("k2"), context);
		// The cast assumes k1 holds an Integer, as the constructor default and the colour listener
		// both store.
		int k1 = (Integer) get("k1");

		// primary covers key 0 and any key outside 1 to 4, e.g. a stored 7 still announces in
		// primary.
		String sColor = "primary";
		switch (k1) {
		case 1:
			sColor = "blue";
			break;
		case 2:
			sColor = "green";
			break;
		case 3:
			sColor = "orange";
			break;
		case 4:
			sColor = "purple";
			break;
		default:
			break;
		}
		// The raw result is logged before parsing, so every reply, including errors, appears in
		// the log.
		String result = PluginRegistry.announce(sMessage, sColor);
		Logger.getInstance().info("Twitch", "Call Announcement" +
		" Result: " + result);
		try {
			  // A result that is not JSON throws here and the catch returns quietly, so the log
			  // line above is the only trace.
			  JSONObject jo = new JSONObject(result);
			  // All tests must pass to reach the reauthorization: status 401, a message field, and
			  // that message naming the announcements scope; e.g. a 401 with any other message
			  // just returns.
			  if (!jo.has("status") || jo.optInt("status") != 401
					  || !jo.has("message")
					  || !jo.getString("message").contains("moderator:manage:announcements")) {
				  return;
			  }
			  PluginRegistry.requestReauthorization();
			  return;			  
			} catch (Exception e) {
				return;
			}

	}

	@Override
	public final Pane createPane(int x, int y, int width, int height, int paddingTop) {
		// The pane is built once and cached; later calls return the same builder, whose listeners
		// stay bound to this action.
		if (this.paneBuilder != null) {
			return this.paneBuilder;
		}
		this.paneBuilder = new ActionPaneBuilder(this);

		this.paneBuilder.addLabel(1, Messages.a("TwitchAnnouncementAction.prefix_announcement_msg"));
		// Each listener writes edits straight into the action's keys, which is where execute reads
		// them.
		this.paneBuilder.add(2, (String) get("k2"), (ValueListener2<String>) value -> set("k2", value));
		this.paneBuilder.addLabel(2, Messages.a("TwitchAnnouncementAction.prefix_color"));
		this.paneBuilder.add(3, ChoiceOption.findOption(((Integer) get("k1")).intValue(), colorOptions), colorOptions,
				value -> set("k1", Integer.valueOf(value.getKey())));

		return this.paneBuilder;
	}
}
