package app.hue;

import app.core.launcher.ActionContext2;
import app.core.localstates.VariableRegistry;
import app.core.logging.Logger;
import app.desktop.JsonAccess;
import app.events.bus.EventBus;
import app.engine.events.generic.Event2;
import app.hue.event.HueButtonPressedEvent;
import app.hue.event.HueLightBrightnessEvent;
import app.hue.event.HueLightColorEvent;
import app.hue.event.HueLightOnOffEvent;
import app.hue.event.HueMotionEvent;
import app.hue.event.HueSensorLightLevelEvent;
import app.hue.event.HueTemperatureEvent;

import java.time.Instant;

import org.json.JSONObject;

/**
 * One parsed sub-event of a Hue bridge change notification. parse() fills path, id, owner device
 * id and a type-specific value, and dispatch() updates the cached light or sensor and posts the
 * matching bus event. Events that fail to parse keep eventType UNKNOWN and only log when
 * dispatched.
 */
public final class HueEvent2 implements Comparable
{
   private String path = "";
   private String id = "";
   private String deviceId = "";  // Owner device rid for button and sensor events
   private int eventType = UNKNOWN;
   private Object value = null;
	/**
	 * Second component for two-valued events; only the COLOR_EVENT y chromaticity uses it, paired
	 * with x in value.
	 */
	private Object cv = null;
	/** When the event was parsed; compareTo orders events by it. */
	private Instant timestamp = Instant.now();

   public HueEvent2()
   {
   }

	/**
	 * Branches are checked in order and only the first matching key is used, so a payload with
	 * both "on" and "dimming" is read as an on/off event here, and HueEvent parses its dimming
	 * part as an item of its own. A null json yields an UNKNOWN
	 * event with empty path and id.
	 */
	public static HueEvent2 parse(JSONObject json)
	{
      HueEvent2 e = new HueEvent2();
		
		if (json != null)
		{
         e.path = json.optString("id_v1", "");
         e.id = json.optString("id", "");
			
			if (json.has("on"))
			{
            try
            {
               e.value = json.getJSONObject("on").getBoolean("on");
               
               e.eventType = LIGHT_EVENT;
            }
				catch (Exception exc)
				{
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
						
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
				}
			}
			else if (json.has("color"))
			{
            try
            {
               double phat_x = json.getJSONObject("color").getJSONObject("xy").getDouble("x");
               double phat_y = json.getJSONObject("color").getJSONObject("xy").getDouble("y");
               
               e.value = phat_x;
               e.cv = phat_y;

               e.eventType = COLOR_EVENT;
            }
				catch (Exception exc)
				{
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
						
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
				}
			}
			else if (json.has("dimming"))
			{
            try
            {
               e.value = json.getJSONObject("dimming").getDouble("brightness");
					
               e.eventType = BRIGHTNESS_EVENT;
            }
				catch (Exception exc)
				{
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
						
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
				}
			}
         else if (json.has("power_state"))
         {
            try
            {
               int pct = json.getJSONObject("power_state").getInt("battery_level");
               // Read only so that a payload without battery_state throws and is logged instead of
               // producing a battery event.
               json.getJSONObject("power_state").getString("battery_state");
               
               e.value = pct;
               
               e.eventType = BATTERY_EVENT;
            }
            catch (Exception exc)
            {
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
                     
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
            }
         }
         else if (json.has("powerup"))
         {
            try
            {
               e.eventType = POWER_UP_EVENT;
            }
            catch (Exception exc)
            {
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
                     
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
            }
         }
         else if (json.has("button"))
         {
            try
            {
               String event = json.getJSONObject("button").getJSONObject("button_report").getString("event");
               
               e.value = event;
               e.eventType = BUTTON_EVENT;
               
               // Capture device ID for button identification
               String ownerRid = JsonAccess.getString(json, "owner", "rid");
               e.deviceId = ownerRid;
            }
            catch (Exception exc)
            {
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
                     
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
            }
         }
         else if (json.has("motion"))
         {
            try
            {
               boolean motion = json.getJSONObject("motion").getJSONObject("motion_report").getBoolean("motion");
               
               e.value = motion;
               e.eventType = MOTION_EVENT;
               
               // Capture sensor device ID for motion identification
               String ownerRid = JsonAccess.getString(json, "owner", "rid");
               e.deviceId = ownerRid;
            }
            catch (Exception exc)
            {
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
                     
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
            }
         }
         else if (json.has("temperature"))
         {
            try
            {
               double temperature = json.getJSONObject("temperature").getJSONObject("temperature_report").getDouble("temperature");
               
               e.value = temperature;  // Temperature in Celsius
               e.eventType = TEMPERATURE_EVENT;
               
               // Capture sensor device ID for identification
               String ownerRid = JsonAccess.getString(json, "owner", "rid");
               e.deviceId = ownerRid;
            }
            catch (Exception exc)
            {
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
                     
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
            }
         }
         else if (json.has("light"))
         {
            try
            {
               double lightLevel = json.getJSONObject("light").getJSONObject("light_level_report").getDouble("light_level");
               
               e.value = lightLevel;  // Light level in "10000 * log10(lux) + 1" format
               e.eventType = LIGHT_LEVEL_EVENT;
               
               // Capture sensor device ID for identification
               String ownerRid = JsonAccess.getString(json, "owner", "rid");
               e.deviceId = ownerRid;
            }
            catch (Exception exc)
            {
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
                     
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
            }
         }
         else if (json.has("device_software_update") || json.has("sensitivity") || json.has("device") || json.has("scene"))
         {
            // Known events we can ignore
         }
         else if (json.has("type"))
         {
            try
            {
               String type = json.getString("type");
               
               switch (type)
               {
                  case "zigbee_connectivity":
                  {
                     String status = json.getString("status");
                     
                     e.value = status;
                     
                     e.eventType = CONNECTIVITY_EVENT;

                     // Returning here is equivalent to the final return; other types fall through
                     // with eventType still UNKNOWN.
                     return(e);
                  }

                  default:
                  {
                     Logger.getInstance().info("Philips Hue", "Unknown Sub Event: " + json.toString());
                  }
               }
            }
            catch (Exception exc)
            {
                  Logger.getInstance().error("Philips Hue", "Failed to parse sub event: " + json.toString());
                     
                  Logger.getInstance().error("Philips Hue", "Reason: " + exc.getMessage());
            }
         }
         else
         {
            Logger.getInstance().info("Philips Hue", "Unknown sub event: " + json.toString());
         }
		}
		
		return(e);
	}

	//
	// Sub Event Dispatcher
	//
	public final void dispatch()
	{
		switch (eventType)
		{
			case LIGHT_EVENT:
			{
				HueLight light = findDevice(this.path);
				
				if (light != null)
				{
					Logger.getInstance().info("Philips Hue", HueLight.typeLabel(light.lightType) + " '" + light.name + "' turned " + (((boolean)this.value) ? "ON" : "OFF"));
				
					light.setOn(((boolean)value));
				
					Event2 evt = new Event2(HueLightOnOffEvent.eventType);
					
					evt.put("state", ((boolean)this.value));
					// Strips the v1 prefix so the id is the bare light or group number; isLight
					// tells listeners which of the two it is.
					evt.put("id", this.path.replace("/lights/", "").replace("/groups/", ""));
					evt.put("isLight", this.path.contains("lights"));
					evt.setContext(new ActionContext2());
					
					EventBus.getInstance().post(evt);
				}
				else
				{
					Logger.getInstance().warning("Philips Hue", "Device " + path + " turned " + ((((boolean)this.value) ? "ON" : "OFF")) + " but can't be found as a source. No events are triggered.");
				}
				
				break;
			}
			case COLOR_EVENT:
			{
				HueLight light = findDevice(this.path);

				double x = (double)this.value;
				double y = (double)this.cv;

				String hex = "#000000"; // fallback
				
				if (y > 0)
				{
					// CIE Yxy to XYZ
					double bigX = (1.0 / y * x);
					double bigY = 1.0;
					double bigZ = (1.0 / y * (1.0 - x - y));

					// XYZ to linear RGB
					double r = (bigX * 3.2406 - bigY * 1.5372 - bigZ * 0.4986);
					double g = (-bigX * 0.9689 + bigY * 1.8758 + bigZ * 0.0415);
					double b = (bigX * 0.0557 - bigY * 0.2040 + bigZ * 1.0570);

					// Clamp negative values
					r = Math.max(0, r);
					g = Math.max(0, g);
					b = Math.max(0, b);

					// Normalize if needed
					double maxVal = Math.max(r, Math.max(g, b));

					if (maxVal > 1.0)
					{
						r /= maxVal;
						g /= maxVal;
						b /= maxVal;
					}

					// Apply gamma correction
					r = gammaCorrect(r);
					g = gammaCorrect(g);
					b = gammaCorrect(b);

					// Clamp to 0-1 and scale to 0-255
					int red = (int)Math.round(clamp(r) * 255.0);
					int green = (int)Math.round(clamp(g) * 255.0);
					int blue = (int)Math.round(clamp(b) * 255.0);

					// Convert to hex
					hex = String.format("#%02X%02X%02X", red, green, blue);
				}
				
				ActionContext2 ctx = new ActionContext2();
				Event2 evt = null;
				
				// Color events are posted even when no cached light matches, unlike on/off and
				// brightness which post nothing in that case.
				if (light != null)
				{
					Logger.getInstance().info("Philips Hue", HueLight.typeLabel(light.lightType) + " '" + light.name + " turned to color " + hex);
				}
				else
				{
					Logger.getInstance().info("Philips Hue", "Device " + path + " turned " + hex);
				}
				
				if (light != null)
				{
					light.setX(((double)this.value));
					light.setY(((double)this.cv));
				}
				
				ctx.put(HueConstants.COLOR.key, hex);

				evt = new Event2(HueLightColorEvent.eventType);
				evt.put("color", hex);
				evt.put("id", this.path.replace("/lights/", "").replace("/groups/", ""));
				evt.put("isLight", this.path.contains("lights"));
				evt.setContext(ctx);

				EventBus.getInstance().post(evt);
			
				break;
			}
			case BRIGHTNESS_EVENT:
			{
				HueLight light = findDevice(this.path);
				
				if (light != null)
				{
					Logger.getInstance().info("Philips Hue", HueLight.typeLabel(light.lightType) + " '" + light.name + " dimmed to " + (double)this.value);
				
					light.setBrightness(((double)this.value));
				
					ActionContext2 ctx = new ActionContext2();
					
					ctx.put(HueConstants.BRIGHTNESS.key, "" + this.value);
					ctx.put(HueConstants.BRIGHTNESS_ROUNDED.key, "" + Math.round((double)this.value));
					
				
					Event2 evt = new Event2(HueLightBrightnessEvent.eventType);
					
					evt.put("brightness", ((double)this.value));
					evt.put("id", this.path.replace("/lights/", "").replace("/groups/", ""));
					evt.put("isLight", this.path.contains("lights"));
					evt.setContext(ctx);
					
					EventBus.getInstance().post(evt);
					
					// Keyed by the v2 resource id, not the v1 path used for the event id, and
					// updated only when the light is known.
					VariableRegistry.getInstance().setValue("HueBrightness_" + this.id, ((double)this.value), true);
				}
				else
				{
					Logger.getInstance().info("Philips Hue", "Device " + path + " dimmed to " + (double)this.value + " [No reference found for device]");
				}
				
				break;
			}
			case BATTERY_EVENT:
			{
				HueLight light = findDevice(this.path);
				
				if (light != null)
				{
					Logger.getInstance().info("Philips Hue", HueLight.typeLabel(light.lightType) + " '" + light.name + "' battery level to " + this.value);
				}
				else
				{
					Logger.getInstance().info("Philips Hue", "Unknown Device '" + path + "' battery level to " + this.value);
				}
				
				break;
			}
			case POWER_UP_EVENT:
			{
				HueLight light = findDevice(this.path);
				
				if (light != null)
				{
					Logger.getInstance().info("Philips Hue", HueLight.typeLabel(light.lightType) + " '" + light.name + "' powered up. ");
				}
				else
				{
					Logger.getInstance().info("Philips Hue", "Unknown Device '" + path + "' powered up. ");
				}
				
				break;
			}
			case BUTTON_EVENT:
			{
				HueController d = HueManager2.findDevice(this.deviceId);
				
				if (d != null)
				{
					Logger.getInstance().info("Philips Hue", "[Device] " + d.getTitle() + " [Path] " + this.path + " [Index] " + d.controlIdFor(this.id) + " [Event] " + this.value);
				}
				else
				{
					Logger.getInstance().info("Philips Hue", "Device " + path + " button event " + this.value);
				}

				Event2 evt = new Event2(HueButtonPressedEvent.eventType);
				
				evt.put("event", this.value);
				evt.put("deviceId", this.deviceId);
				// An unknown owner device gives -1, as an unknown button does.
				evt.put("buttonIndex", d == null ? -1 : d.controlIdFor(this.id));
				evt.setContext(new ActionContext2());
				
				EventBus.getInstance().post(evt);

				break;
			}
			case CONNECTIVITY_EVENT:
			{
				Logger.getInstance().info("Philips Hue", "Device " + path + " connection state changed: " + this.value);
				
				break;
			}
			case MOTION_EVENT:
			{
				// Sensor events prefer the owner device rid, and fall back to the resource's own
				// id when no resource is registered under the owner; sourceId follows whichever
				// lookup succeeded so the posted event names the matching source.
				String sourceId = this.deviceId;
				HueSource source = HueManager2.findResource(this.deviceId);
				
				if (source == null) 
				{
					source = HueManager2.findResource(this.id);
					sourceId = this.id;
				}
				
				String message = ((boolean)this.value) ? "Motion Detected" : "No Motion Detected";
				
				if (source != null)
				{
					Logger.getInstance().info("Philips Hue", source.typeName() + " '" + source.getTitle() + "' - " + message);
					
					Event2 evt = new Event2(HueMotionEvent.motionActionType);
					
					evt.put("detected", ((boolean)this.value));
					evt.put("id", sourceId);
					evt.setContext(new ActionContext2());
					
					EventBus.getInstance().post(evt);
				}
				else
				{
					Logger.getInstance().info("Philips Hue", "Unknown source '" + path + "' - " + message);
				}
				
				break;
			}
			case TEMPERATURE_EVENT:
			{
				String sourceId = this.deviceId;
				HueSource source = HueManager2.findResource(this.deviceId);
				
				if (source == null) 
				{
					source = HueManager2.findResource(this.id);
					sourceId = this.id;
				}
				
				double temperature = (double)this.value;
				String message = "Temperature changed to " + (double)this.value + "C degrees";
				
				if (source != null)
				{
					// Unusable sources are skipped silently: no log, no state update and no event,
					// unlike the unknown-source branch which still logs.
					if (source.isUsable())
					{
						Logger.getInstance().info("Philips Hue", source.typeName() + " '" + source.getTitle() + "' " + message);
					
						source.setTemperature(temperature);
				
						ActionContext2 ctx = new ActionContext2();
					
						ctx.put(HueConstants.TEMPERATURE.key, "" + temperature);
					
						Event2 evt = new Event2(HueTemperatureEvent.temperatureActionType);
					
						evt.put("temp", temperature);
						evt.put("id", sourceId);
						evt.setContext(ctx);
					
						EventBus.getInstance().post(evt);
					}
				}
				else
				{
					Logger.getInstance().info("Philips Hue", "Sensor '" + path + "' " + message);
				}
				
				break;
			}
			case LIGHT_LEVEL_EVENT:
			{
				String sourceId = this.deviceId;
				HueSource source = HueManager2.findResource(this.deviceId);
				
				if (source == null) 
				{
					source = HueManager2.findResource(this.id);
					sourceId = this.id;
				}
				
				double rawLevel = (double)this.value;
				// Inverts the sensor encoding level = 10000*log10(lux)+1, so 20001 gives 10^2 =
				// 100 lux and 1 gives 1 lux. The cast truncates toward zero, so fractional lux
				// below 1 (raw level under 1) becomes 0.
				int lux = (int)Math.pow(10, ((rawLevel - 1) / 10000));  // Convert to lux
				
				if (source != null)
				{
					if (source.isUsable())
					{
						Logger.getInstance().info("Philips Hue", source.typeName() + " '" + source.getTitle() + "' " + lux + " lux");
					
						source.setLightLevel(lux);
					
						ActionContext2 ctx = new ActionContext2();
					
						ctx.put(HueConstants.LIGHT_LEVEL.key, "" + lux);
					
						Event2 evt = new Event2(HueSensorLightLevelEvent.eventType);
					
						evt.put("lux", lux);
						evt.put("id", sourceId);
						evt.setContext(ctx);
					
						EventBus.getInstance().post(evt);
					}
				}
				else
				{
					Logger.getInstance().info("Philips Hue", "Sensor '" + path + "' - Light level: " + lux + " lux");
				}
				
				break;
			}
			default:
			{
				Logger.getInstance().info("Philips Hue", "Device " + path + " did what? " + this.value);
			}
		}
	}
	
	//
	// Look up a light, room or zone by its path
	//
	private static HueLight findDevice(String uri)
	{
		HueLight light = HueManager.findResourceByName(uri.replace("/lights/", ""));
	
		if (light == null) light = HueManager.findRoomByName(uri.replace("/groups/", ""));
		if (light == null) light = HueManager.findZoneByName(uri.replace("/groups/", ""));
		
		return(light);
	}


  /**
   * Standard sRGB transfer function: linear below 0.0031308, otherwise 1.055*c^(1/2.4)-0.055.
   * Example: 0.5 maps to about 0.735.
   */
  private static double gammaCorrect(double c)
  {
    return (c <= 0.0031308) ? (c * 12.92) : (1.055 * Math.pow(c, 1.0 / 2.4) - 0.055);
  }
  
  /**
   * Limits a channel to 0..1 before scaling to 0..255 so the hex digits stay two characters wide.
   */
  private static double clamp(double c)
  {
    return Math.max(0, Math.min(1, c));
  }

	//
	// Sort by time
	//
   @Override
   public int compareTo(Object object)
	{
      HueEvent2 that = (HueEvent2)object;
		
      return(this.timestamp.compareTo(that.timestamp));
   }
	
	//
	// Sub Event Constants
	//
	private static final int UNKNOWN = 0;
	private static final int LIGHT_EVENT = 1; // ON/OFF
	private static final int COLOR_EVENT = 2; // COLOR CHANGE
	private static final int BRIGHTNESS_EVENT = 4; // Brightness level
	private static final int BATTERY_EVENT = 5; // Battery level
	private static final int POWER_UP_EVENT = 6;
	private static final int BUTTON_EVENT = 7;
	private static final int CONNECTIVITY_EVENT = 8;
	private static final int MOTION_EVENT = 9; // Motion sensor detection
   private static final int LIGHT_LEVEL_EVENT = 10; 
   private static final int TEMPERATURE_EVENT = 11;
}
