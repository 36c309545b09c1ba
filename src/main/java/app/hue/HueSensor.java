/*
 * Builds a sensor source from a device JSON object. Each service rtype of temperature, motion or
 * light_level marks a capability; temperature and light level also resolve the service rid against
 * the data array with findEntry and copy the reading from the matching record. A device with none
 * of these three services yields null, and a missing data record only skips the reading.
 */
package app.hue;

import app.desktop.JsonAccess;
import org.json.JSONArray;
import org.json.JSONObject;

public final class HueSensor extends HueSource
{
    public static HueSensor fromJson(JSONObject sensor, JSONArray dataArray)
    {
        // Here the sensor has a list of <services>
        // With each a <refId> that links to the actual data

        HueSensor s = new HueSensor();
        boolean foundUsableSensor = false;

        s.setTitle(JsonAccess.getString(sensor,"metadata","name"));
        String v1Id = sensor.optString("id_v1");
        String v2Id = sensor.optString("id");
        s.setId(v2Id);

        // Extract sensor capabilities (ie, services provided) or ignore and return if invalid sensor
        if (sensor.has("services"))
        {
            JSONArray serviceArray = sensor.getJSONArray("services");

            for (int i = 0; i < serviceArray.length(); i++)
            {
                // Services without rtype, or with another rtype, are passed over.
                if (serviceArray.getJSONObject(i).has("rtype"))
                {
                    String type = serviceArray.getJSONObject(i).getString("rtype");

                    if (type.equalsIgnoreCase("temperature"))
                    {
                        foundUsableSensor = true;
                        s.setHasTemperature(true);

                        // Use the refId to find the matching sensor data
                        // Note: ignore when the data record is not found.
                        String refId = serviceArray.getJSONObject(i).optString("rid");
                        // A rid that matches no record leaves enabled and temperature unset.
                        JSONObject ref = s.findEntry(refId,dataArray);

                        if (ref != null)
                        {
                            // Enabled defaults to true when the record omits it; a disabled sensor
                            // gets no temperature.
                            boolean e = ref.optBoolean("enabled",true);
                            s.setEnabled(e);

                            if (e)
                            {
                                // getJSONObject throws when the record has no temperature object;
                                // a missing value inside it reads as 0.
                                JSONObject temperature_data = ref.getJSONObject("temperature");
                                double temperature = temperature_data.optDouble("temperature",0);
                                s.setTemperature(temperature);
                            }
                        }
                    }
                    else if (type.equalsIgnoreCase("motion"))
                    {
                        // Motion is only flagged; no data record is looked up.
                        foundUsableSensor = true;
                        s.setHasMotion(true);
                    }
                    else if (type.equalsIgnoreCase("light_level"))
                    {
                        foundUsableSensor = true;
                        s.setHasLightLevel(true);

                        String refId = serviceArray.getJSONObject(i).optString("rid");
                        JSONObject ref = s.findEntry(refId,dataArray);

                        if (ref != null)
                        {
                            JSONObject ll_data = ref.getJSONObject("light");
                            // A missing light_level reads as 10001.
                            int lightLevel = ll_data.optInt("light_level",10001);
                            s.setLightLevel(lightLevel);
                        }
                    }
                }
            }
        }

        if (foundUsableSensor)
            return s;
        else
            return null;
    }

    // Find the entry with the given id inside the given array, null when missing
    private static JSONObject findEntry(String referenceId, JSONArray dataArray)
    {
        // Linear scan, case-insensitive on id; the first matching record wins.
        for (int i = 0; i < dataArray.length(); i++)
        {
            JSONObject record = dataArray.getJSONObject(i);

            if (record != null)
                if (referenceId.equalsIgnoreCase(record.optString("id")))
                    return record;
        }

        return null;
    }

    public final String getName()
    {
        return getTitle();
    }

    public final int getLux()
    {
        return getLightLevel();
    }

    @Override
    public final String typeName()
    {
        return "Sensor";
    }
}
