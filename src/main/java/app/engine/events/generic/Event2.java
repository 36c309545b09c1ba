package app.engine.events.generic;

import app.core.action.events.Event;
import app.core.launcher.ActionContext2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event sent on the program's event bus: a type, named fields and the local values the event
 * actions it starts run with. Event actions receive it in matchesTrigger / matchEvent.
 */
public class Event2 implements Event {

	private final String type;
	private final Map<String, Object> fields = Collections.synchronizedMap(new LinkedHashMap<>());
	private ActionContext2 context = new ActionContext2();

	public Event2(String type) {
		this.type = type;
	}

	public final String getType() {
		return type;
	}

	public final void put(String name, Object value) {
		fields.put(name, value);
	}

	public final Object getValue(String name) {
		return fields.get(name);
	}

	public final Object getField(String name) {
		return getValue(name);
	}

	public final void setContext(ActionContext2 context) {
		this.context = context;
	}

	public final ActionContext2 getContext() {
		return context;
	}

	@Override
	public String toString() {
		return type + " " + fields;
	}
}
