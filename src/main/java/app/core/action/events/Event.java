package app.core.action.events;

import app.core.blocks.events.EventBase;

/**
 * A bus event under the name the sensor event blocks receive it by in matchEvent (see EventBase).
 */
public interface Event extends EventBase {
}
