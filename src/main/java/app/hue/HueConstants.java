/*
 * Holds the local state keys that Hue light and sensor events write to: color, brightness, rounded
 * brightness, light level and temperature. Each key pairs an internal id with a label looked up
 * through Messages when the class is initialized and a $local{...} placeholder name. The alias
 * fields point at these same five instances, so code holding either name reads and writes one
 * shared key.
 */
package app.hue;

import app.core.localstates.StateKey;
import app.frames.Messages;

public final class HueConstants {
    public static final StateKey COLOR_EVENT = new StateKey("HUE_LOCAL_COLOR_EVENT_NEW_COLOR_HEX", Messages.get("Hue.state.color_event_new_color"), "$local{HueColorEventNewColor}");
    public static final StateKey BRIGHTNESS_EVENT = new StateKey("LOCAL_STATE_BRIGHTNESS_EVENT_NEW_BRIGHTNESS", Messages.get("Hue.state.brightness_event_new_brightness"), "$local{HueBrightnessEventNewBrightness}");
    public static final StateKey ROUNDED_BRIGHTNESS_EVENT = new StateKey("LOCAL_STATE_BRIGHTNESS_EVENT_NEW_ROUNDED_BRIGHTNESS", Messages.get("Hue.state.brightness_event_new_brightness_rounded"), "$local{HueBrightnessEventNewBrightnessRounded}");

    public static final StateKey LIGHT_LEVEL_EVENT = new StateKey("LOCAL_STATE_SENSOR_LIGHTLEVEL_EVENT", Messages.get("Hue.state.sensor_event_light_level_state"), "$local{HueSensorLightLevel}");
    public static final StateKey TEMPERATURE_EVENT = new StateKey("LOCAL_STATE_SENSOR_TEMPERATURE_EVENT", Messages.get("Hue.state.sensor_event_temperature_state"), "$local{HueSensorTemperature}");

    // The names the event dispatch, the phone link and the local state registry use for the same keys
    public static final StateKey COLOR = COLOR_EVENT, LIGHT_COLOR = COLOR_EVENT;
    /**
     * Each alias holds the very same object as its event key, not a copy, so == or equals between
     * an alias and its event key always matches.
     */
    public static final StateKey BRIGHTNESS = BRIGHTNESS_EVENT, LIGHT_BRIGHTNESS = BRIGHTNESS_EVENT;
    public static final StateKey BRIGHTNESS_ROUNDED = ROUNDED_BRIGHTNESS_EVENT, LIGHT_BRIGHTNESS_LEVEL = ROUNDED_BRIGHTNESS_EVENT;
    public static final StateKey LIGHT_LEVEL = LIGHT_LEVEL_EVENT, SENSOR_LIGHT_LEVEL = LIGHT_LEVEL_EVENT;
    public static final StateKey TEMPERATURE = TEMPERATURE_EVENT, SENSOR_TEMPERATURE = TEMPERATURE_EVENT;
}
