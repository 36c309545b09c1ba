/*
 * Maps each saved action type string to the full name of its class, and turns those strings into
 * classes, new instances or actions loaded from JSON. fromJson reads KEY_TYPE and hands it to
 * create. create calls find, which resolves the name with Class.forName, then calls the public
 * no-argument constructor; loadJson and normalizeParams then fill in the saved settings. Failures
 * to resolve, construct or load are logged and give null. typesAllowedIn walks the whole table
 * through find and getAllowedIn to list the types a context accepts.
 */
package app.core.actions;

import app.core.actions.base.ActionBase;
import app.core.logging.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The saved type of an action (kActionType, written as KEY_TYPE) and the class that reads it, for
 * every action and event class. Classes are looked up by name when first asked for, so a class
 * left out of the build only makes its own type unknown. IfStatementPlaceholder names no type
 * and is not listed.
 */
public final class ActionRegistry {

	/**
	 * Holds the type string and the full class name. Names are kept as text, so no class loads
	 * until find asks for it. The LinkedHashMap keeps insertion order, which getTypes and
	 * typesAllowedIn hand out, and only the static block below fills it.
	 */
	private static final Map<String, String> TYPES = new LinkedHashMap<>();

	static {
		// Keys must stay unique, since a second put with the same key replaces the first class.
		// The keys are what saved JSON stores, so renaming one makes older saved actions of that
		// type unknown to fromJson. Moving a class means updating its full name here, since
		// forName needs it exactly.
		TYPES.put("DRAG_MOUSE_ACTION", "app.action.input.DragMouseAction");
		TYPES.put("GET_LOCATION_MOUSE_ACTION", "app.action.input.GetMouseLocationAction");
		TYPES.put("KEY_HOLD_ACTION", "app.action.input.HoldKeyPressAction");
		TYPES.put("EXTENDED_IF_STATEMENT", "app.actions.ifstatement.ExtendedIfStatement");
		TYPES.put("DATE_TIME_CONVERT_ACTION", "app.actions.time.DateTimeConvertAction");
		TYPES.put("SECONDS_TO_TIME_ACTION", "app.actions.time.SecondsToTimeAction");
		TYPES.put("HUE_LIGHT_ALERT_ACTION", "app.hue.action.HueAlertAction");
		TYPES.put("HUE_LIGHT_SET_BRIGHTNESS_ACTION", "app.hue.action.HueBrightnessAction");
		TYPES.put("HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION", "app.hue.action.HueChangeBrightnessAction");
		TYPES.put("HUE_LIGHT_COLOR_ACTION", "app.hue.action.HueColorAction");
		TYPES.put("HUE_LIGHT_CHANGE_COLOR_TEMP_ACTION", "app.hue.action.HueColorTempAction");
		TYPES.put("HUE_LIGHT_EFFECT_ACTION", "app.hue.action.HueLightEffectAction");
		TYPES.put("HUE_LIGHT_ON_OFF_ACTION", "app.hue.action.HueLightOnOffAction");
		TYPES.put("HUE_LIGHT_SET_COLOR_TEMP_ACTION", "app.hue.action.HueSetColorTempAction");
		TYPES.put("HUE_LIGHT_SCENE_ACTION", "app.hue.action.HueSetSceneAction");
		TYPES.put("HUE_STORE_CURRENT_STATE_ACTION", "app.hue.action.HueStoreCurrentStateAction");
		TYPES.put("HUE_RESTORE_STATE_WITH_VALUE_ACTION", "app.hue.action.RestoreHueStateFromValueAction");
		TYPES.put("HUE_SET_COLOR_RAW_ACTION", "app.hue.action.color.HueSetColorRawAction");
		// Event classes are listed alongside actions, so find returns them too and fromJson loads
		// them the same way. find only requires that they extend ActionBase.
		TYPES.put("HUE_EVENT_BUTTON_ON_OFF", "app.hue.event.HueButtonPressedEvent");
		TYPES.put("HUE_EVENT_LIGHT_BRIGHTNESS", "app.hue.event.HueLightBrightnessEvent");
		TYPES.put("HUE_EVENT_LIGHT_COLOR", "app.hue.event.HueLightColorEvent");
		TYPES.put("HUE_EVENT_ON_OFF", "app.hue.event.HueLightOnOffEvent");
		TYPES.put("HUE_EVENT_SENSOR_MOTION", "app.hue.event.HueMotionEvent");
		TYPES.put("HUE_EVENT_SENSOR_LIGHT_LEVEL", "app.hue.event.HueSensorLightLevelEvent");
		TYPES.put("HUE_EVENT_SENSOR_TEMPERATURE", "app.hue.event.HueTemperatureEvent");
		TYPES.put("JSON_GET_ARRAY_SIZE_ACTION", "app.json.action.JsonGetArraySizeAction");
		TYPES.put("JSON_GET_VALUE_ACTION", "app.json.action.JsonGetValueAction");
		TYPES.put("JSON_PUT_VALUE_ACTION", "app.json.action.JsonPutValueAction");
		TYPES.put("JSON_REMOVE_VALUE_ACTION", "app.json.action.JsonRemoveValueAction");
		TYPES.put("STREAM_ELEMENTS_ON_MUTE_EVENT", "app.melnolor.events.AlertMuteEvent");
		TYPES.put("STREAM_ELEMENTS_ON_PAUSE_PLAY_EVENT", "app.melnolor.events.AlertPauseEvent");
		TYPES.put("STREAM_ELEMENTS_ON_MEDIA_REQUEST_MUTE_EVENT", "app.melnolor.events.MediaRequestMuteEvent");
		TYPES.put("STREAM_ELEMENTS_ON_MEDIA_REQUEST_ONOFF_EVENT", "app.melnolor.events.MediaRequestOnOffEvent");
		TYPES.put("STREAM_ELEMENTS_ON_MEDIA_REQUEST_PAUSE_EVENT", "app.melnolor.events.MediaRequestPauseEvent");
		TYPES.put("STREAM_ELEMENTS_ON_MEDIA_REQUEST_VIDEO_EVENT", "app.melnolor.events.MediaRequestVideoEvent");
		TYPES.put("STREAM_ELEMENTS_ON_MEDIA_REQUEST_WIDGET_EVENT", "app.melnolor.events.MediaRequestWidgetEvent");
		TYPES.put("MOBILE_ACTION_POPUP_SELECTION", "app.mobile.action.MobilePopupSelectionAction");
		TYPES.put("MOBILE_ACTION_POPUP_USER_INPUT", "app.mobile.action.MobilePopupUserInputAction");
		TYPES.put("MOBILE_ACTION_POPUP_YES_NO", "app.mobile.action.MobilePopupYesNoAction");
		TYPES.put("MOBILE_ACTION_SET_BRIGHTNESS", "app.mobile.action.MobileSetBrightnessAction");
		TYPES.put("MOBILE_ACTION_OPEN_APP", "app.mobile.action.OpenAppAction");
		TYPES.put("MOBILE_ACTION_OPEN_URL", "app.mobile.action.OpenUrlAction");
		TYPES.put("MOBILE_ACTION_PLAY_AUDIO", "app.mobile.action.PlayAudioAction");
		TYPES.put("MOBILE_ACTION_SET_CLIPBOARD_TEXT", "app.mobile.action.SetClipboardTextAction");
		TYPES.put("MOBILE_ACTION_TRIGGER_MENU_BARS", "app.mobile.action.ShowMenuBarOnDeviceAction");
		TYPES.put("MOBILE_ACTION_USE_FLASH", "app.mobile.action.UseFlashlightAction");
		TYPES.put("MOBILE_ACTION_USE_SCREENSAVER", "app.mobile.action.UseScreensaverAction");
		TYPES.put("GOTO_PAGE_ACTION", "app.pages.actions.GoToPageAction");
		TYPES.put("GOTO_PAGE_ON_DEVICE_ACTION", "app.pages.actions.GoToPageOnDeviceAction");
		TYPES.put("ON_PAGE_CHANGED_EVENT", "app.pages.actions.OnPageChangedEvent");
		TYPES.put("GET_IMAGE_FROM_REGION_ACTION", "app.screen.actions.GetImageFromRegionAction");
		TYPES.put("GET_SCREEN_PIXEL_ACTION", "app.screen.actions.GetScreenPixelColorAction");
		TYPES.put("NAMED_TIMER_WITH_INTERVAL_ACTION", "app.timers.actions.StartNamedTimerWithIntervalAction");
		TYPES.put("NAMED_TIMER_STOP_ALL_ACTION", "app.timers.actions.StopAllNamedTimersAction");
		TYPES.put("NAMED_TIMER_STOP_BY_ID_ACTION", "app.timers.actions.StopNamedTimerByIdAction");
		TYPES.put("TIMER_ACTION", "app.timers.actions.WaitForTimerAction");
		TYPES.put("TIMER_TICK_EVENT", "app.plugins.timers.events.TimerTickEvent");
		TYPES.put("TIMER_STOPPED_EVENT", "app.plugins.timers.events.TimerStoppedEvent");
		TYPES.put("DEVICE_ROTATED_EVENT", "app.mobile.action.OnDeviceRotatedEvent");
		TYPES.put("DEVICE_CONNECTED_EVENT", "app.mobile.action.OnDeviceConnectedEvent");
		TYPES.put("LR_MODULE_CHANGE_EVENT", "app.integrations.lightroom.events.OnModuleChangedEvent");
		TYPES.put("LR_PHOTO_CHANGE_EVENT", "app.integrations.lightroom.events.OnPhotoChangedEvent");
		TYPES.put("KEY_TWITCH_ANNOUNCEMENT", "app.twitch.action.TwitchAnnouncementAction");
		TYPES.put("KEY_TWITCH_BAN_UNBAN_ACTION", "app.twitch.action.TwitchBanUnbanAction");
		TYPES.put("KEY_TWITCH_SEND_MESSAGE_CHANNEL_CHAT", "app.twitch.action.TwitchSendChatToChannelAction");
		TYPES.put("KEY_TWITCH_SEND_PINNED_MESSAGE_ACTION", "app.twitch.action.TwitchSendPinnedMessageAction");
		TYPES.put("KEY_TWITCH_SEND_WHISPER_ACTION", "app.twitch.action.TwitchSendWhisperAction");
		TYPES.put("KEY_TWITCH_SET_MARKER", "app.twitch.action.TwitchSetMarkerAction");
		TYPES.put("KEY_TWITCH_SET_UNIQUE_CHAT_ACTION", "app.twitch.action.TwitchSwitchUniqueChatAction");
		TYPES.put("KEY_TWITCH_TIMEOUT_RAW_ACTION", "app.twitch.action.TwitchTimeoutRawAction");
		TYPES.put("KEY_TWITCH_UNPIN_PINNED_MESSAGE_ACTION", "app.twitch.action.TwitchUnpinMessageAction");
		TYPES.put("KEY_TWITCH_UPDATE_PINNED_MESSAGE_ACTION", "app.twitch.action.TwitchUpdatePinnedMessageAction");
		TYPES.put("RUN_APPLE_SCRIPT_ACTION", "app.weldedex.RunAppleScriptAction");
		TYPES.put("START_BATCH_SCRIPT_ACTION", "app.weldedex.RunBatchScriptAction");
		TYPES.put("RUN_POWERSHELL_SCRIPT_ACTION", "app.weldedex.RunPowershellScriptAction");
		TYPES.put("RUN_WINDOWS_APPS_ACTION", "app.weldedex.RunWindowsAppsAction");
		TYPES.put("START_APPLICATION_ACTION", "app.weldedex.CommandAction");
		TYPES.put("OPEN_URL_ACTION", "app.weldedex.OpenUrlAction");
		TYPES.put("FOCUS_WINDOW_ACTION", "app.screen.actions.FocusCondition");
		TYPES.put("STOP_PROCESS_ACTION", "app.screen.actions.ProcessParams");
		// These map to the block markers ActionThread steps over (EndIfStatement, and
		// ConditionBuilder as the else). They load like any other type.
		TYPES.put("END_IF_STATEMENT", "app.actions.ifstatement.EndIfStatement");
		TYPES.put("ELSE_STATEMENT", "app.actions.ifstatement.ConditionBuilder");
	}

	/**
	 * Only static members, so no instance is made.
	 */
	private ActionRegistry() {
	}

	/** Every type string, in the order above. */
	public static Set<String> getTypes() {
		// This is a read-only view of the live key set, iterating in insertion order; callers
		// cannot add or remove types through it.
		return Collections.unmodifiableSet(TYPES.keySet());
	}

	/** The class of the type, or null when the type is unknown or its class is not in the build. */
	@SuppressWarnings("unchecked")
	public static Class<? extends ActionBase> find(String type) {
		// A null type, which fromJson passes when KEY_TYPE is missing, gives a null name, and so
		// does any key not in the table. Both return null without a log entry.
		String name = type == null ? null : TYPES.get(type);
		if (name == null) {
			return null;
		}
		try {
			// The one-argument forName loads and initializes the class, so a static initializer
			// that throws surfaces as ExceptionInInitializerError, a LinkageError. Repeat calls
			// return the class already loaded.
			Class<?> c = Class.forName(name);
			// A class that loads but is not an ActionBase subtype gives null without a log entry,
			// unlike a missing class.
			return ActionBase.class.isAssignableFrom(c) ? (Class<? extends ActionBase>) c : null;
		} catch (ClassNotFoundException | LinkageError e) {
			// ClassNotFoundException means the name is not on the class path; LinkageError covers
			// missing dependencies or failed static setup. Nothing is cached here, so each call
			// logs again.
			Logger.getInstance().warn("Actions", "The action type " + type + " is not available: " + e);
			return null;
		}
	}

	/** A new action of the type with its default settings, or null. */
	public static ActionBase create(String type) {
		// create builds on find, so unknown or unavailable types give null before any construction
		// is tried.
		Class<? extends ActionBase> c = find(type);
		if (c == null) {
			return null;
		}
		try {
			// This needs a public no-argument constructor. A missing one raises
			// NoSuchMethodException and a throwing one InvocationTargetException, and the catch
			// takes both. The defaults are whatever that constructor sets up.
			return c.getConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			// This is logged as an error, not a warning, because the class was found but could not
			// be built.
			Logger.getInstance().error("Actions", "Could not create the action " + type + ": " + e);
			return null;
		}
	}

	/** The action a saved JSON object describes (its KEY_TYPE, then loadJson), or null. */
	public static ActionBase fromJson(JSONObject data) {
		// With a null default, optString yields null when KEY_TYPE is absent; create turns that
		// into null and the skip warning below. Example: {"KEY_TYPE":"TIMER_ACTION",...} resolves
		// through TYPES to WaitForTimerAction, which is constructed before its settings load.
		String type = data.optString("KEY_TYPE", null);
		ActionBase action = create(type);
		if (action == null) {
			Logger.getInstance().warn("Actions", "Unknown action type " + type + " - the action is skipped.");
			return null;
		}
		try {
			// loadJson receives the whole object turned back into text, KEY_TYPE included;
			// normalizeParams then runs on the loaded values. An exception from either drops the
			// action rather than returning it half loaded.
			action.loadJson(data.toString());
			action.normalizeParams();
		} catch (Exception e) {
			Logger.getInstance().error("Actions", "Could not load the action " + type + ": " + e);
			return null;
		}
		return action;
	}

	public static ActionBase fromJson(String json) {
		// On a malformed string the JSONObject constructor throws JSONException here, before the
		// other overload's catch, so the caller sees that exception.
		return fromJson(new JSONObject(json));
	}

	/** The context codes the class declares in its static IS_ALLOWED_IN (empty when none). */
	@SuppressWarnings("unchecked")
	public static Set<Integer> getAllowedIn(Class<? extends ActionBase> c) {
		try {
			// getField sees only public fields but also searches superclasses and interfaces, so a
			// class without its own IS_ALLOWED_IN reports the one it inherits.
			Field f = c.getField("IS_ALLOWED_IN");
			// get(null) reads a static field. An instance field of that name throws here and ends
			// up as the empty set.
			Object value = f.get(null);
			// Any value that is not a Set, null included, falls through to the empty set. The cast
			// is unchecked, so a set of other element types is returned as it is, and contains
			// with an Integer then finds nothing.
			if (value instanceof Set) {
				return Collections.unmodifiableSet((Set<Integer>) value);
			}
		} catch (Exception e) {
			// no such field
		}
		return Collections.emptySet();
	}

	/** The types whose class may be placed in the context (0 button actions, 3 page events ...). */
	public static ArrayList<String> typesAllowedIn(int context) {
		// Each call loads every class in table order, so a missing class logs a warning each time.
		// Example: a class whose IS_ALLOWED_IN holds 0 and 3 is listed for contexts 0 and 3 but
		// not for 1.
		ArrayList<String> result = new ArrayList<>();
		for (String type : TYPES.keySet()) {
			Class<? extends ActionBase> c = find(type);
			// context is boxed to Integer for contains, so it matches a Set<Integer> by value.
			if (c != null && getAllowedIn(c).contains(context)) {
				result.add(type);
			}
		}
		return result;
	}
}
