/*
 * Placeholder source for a sensor entry: it keeps the entry's id and a fixed title, and reports
 * itself unusable.
 */
package app.hue;

import org.json.JSONObject;

public final class HueInvalidSource extends HueSource
{
    public static HueInvalidSource fromJson(JSONObject sensor)
    {
        if (sensor == null)
            return null;

        HueInvalidSource s = new HueInvalidSource();
        s.setTitle("DO NOT USE");
        s.setId(sensor.optString("id"));

        return s;
    }

    @Override
    public final boolean isUsable()
    {
        return false;
    }
}
