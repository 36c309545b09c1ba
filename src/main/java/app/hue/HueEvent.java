/*
 * Turns a Hue event message into a list of item events and replays them in order. parse only fills
 * the list when the type is "update" (case ignored), adding one parsed item for each entry of the
 * data array. Any other or missing type yields an event with an empty list, whose dispatch does
 * nothing.
 */
package app.hue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HueEvent {
	private ArrayList<HueEvent2> items = new ArrayList<>();
	
    public static HueEvent parse(JSONObject json) {
    	String type = json.optString("type", "");
    	HueEvent event = new HueEvent();
    	
    	if (type.equalsIgnoreCase("update")) {
            if (json.has("data")) {
            	JSONArray data = json.getJSONArray("data");
            	for (int i = 0; i < data.length(); i++) {
                	HueEvent2 item = HueEvent2.parse(data.getJSONObject(i));
                	
                	if (event.items == null) {
                		event.items = new ArrayList<>();
                	}
                	event.items.add(item);
                	// A light switched on at a new level reports both; parse reads only the on/off
                	// part, so the level is added as its own item.
                	if (data.getJSONObject(i).has("on") && data.getJSONObject(i).has("dimming")) {
                		// The copy keeps only id_v1, id and dimming and leaves out on, so this
                		// second item carries just the level and is dispatched right after its
                		// on/off item.
                		event.items.add(HueEvent2.parse(new JSONObject(data.getJSONObject(i), "id_v1", "id", "dimming")));
                	}
            	}
            }
    	} else if (type.equalsIgnoreCase("button")) {
    		
    	} else if (type.equalsIgnoreCase("light")) {
    		
    	}
    	
    	return event;
    }
    
    public final void dispatch() {
    	for (HueEvent2 item : items) {
    		item.dispatch();
    	}
    }
}
