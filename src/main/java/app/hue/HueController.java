/*
 * Builds a controller from a device JSON object: each service with rtype "button" has its rid
 * resolved through HueButton.findButton against the resource list, and resolved buttons are kept.
 * fromJson returns null only when the device lists no button service; a device whose button rids
 * all fail to resolve still yields a controller with an empty list. The lookups then translate
 * between a button's resource id and its control id.
 */
package app.hue;

import java.util.ArrayList;

import app.desktop.JsonAccess;
import org.json.JSONArray;
import org.json.JSONObject;

public class HueController extends HueSource
{
    private ArrayList<HueButton> buttons = new ArrayList<HueButton>();

    public static HueController fromJson(JSONObject light, JSONArray metaLightList)
    {
        HueController c = new HueController();
        boolean hasButtonService = false;

        c.setTitle(JsonAccess.getString(light, "metadata", "name"));
        String v1Id = light.optString("id_v1");
        String v2Id = light.optString("id");
        c.setId(v2Id);

        if (light.has("services"))
        {
            JSONArray serviceArray = light.getJSONArray("services");

            for (int i = 0; i < serviceArray.length(); i++)
            {
                if (serviceArray.getJSONObject(i).has("rtype"))
                {
                    String type = serviceArray.getJSONObject(i).getString("rtype");

                    if (type.equalsIgnoreCase("button"))
                    {
                        // Set before the lookup, so an unresolved rid still marks the device as a
                        // controller.
                        hasButtonService = true;

                        String buttonId = serviceArray.getJSONObject(i).getString("rid");
                        HueButton b = HueButton.findButton(buttonId, metaLightList);

                        if (b != null)
                            c.buttons.add(b);
                    }
                }
            }
        }


        if (hasButtonService)
            return c;
        else
            return null;
    }

    public final String getName()
    {
        return getTitle();
    }

    public final ArrayList<HueButton> getButtons()
    {
        return this.buttons;
    }

    public final HueButton findByControlId(int id)
    {
        // Linear scan; the first button with this control id wins, null if none.
        for (HueButton b : this.buttons)
            if (b.getControlId() == id)
                return b;

        return null;
    }

    public final int controlIdFor(String buttonId)
    {
        // Case-insensitive id match; -1 means no button has this id.
        for (HueButton b : this.buttons)
            if (b.getId().equalsIgnoreCase(buttonId))
                return b.getControlId();

        return -1;
    }

    @Override
    public final String typeName()
    {
        return "Controller";
    }
}
