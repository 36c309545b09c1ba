/*
 * Builds button records from the bridge's resource list: findButton scans for the entry whose id
 * matches and whose type is "button", then copies its id and metadata control_id; HueController
 * keeps these records to map between button ids and control ids.
 */
package app.hue;

import app.desktop.JsonAccess;
import org.json.JSONArray;
import org.json.JSONObject;

public class HueButton
{
    private String id = "";
    /**
     * Stays -1 unless findButton fills it from metadata control_id.
     */
    private int controlId = -1;

    @Override
    public String toString()
    {
        return "Index " + this.controlId;
    }

    // Looks up the button resource with the given id in the array; null when none matches
    public static HueButton findButton(String buttonId, JSONArray metaLightList)
    {
        HueButton b = new HueButton();

        for (int i = 0; i < metaLightList.length(); i++)
        {
            JSONObject lightObj = metaLightList.getJSONObject(i);

            if (lightObj != null)
            {
                String id_v2 = lightObj.optString("id");
                String type = lightObj.optString("type");

                // Both id and type compare case-insensitively, and the first match returns, so a
                // repeated id later in the array is never read.
                if (buttonId.equalsIgnoreCase(id_v2) && type.equalsIgnoreCase("button"))
                {
                    b.id = id_v2;
                    String v1Id = lightObj.optString("id_v1");
                    int control_id = JsonAccess.getInt(lightObj, "metadata", "control_id");
                    b.controlId = control_id;
                    return b;
                }
            }
        }
        return null;
    }

    // --- Getters ---

    public final String getId()
    {
        return this.id;
    }

    public final int getControlId()
    {
        return this.controlId;
    }
}
