package app.core.blocks.events;

import app.core.actions.triggers.ActionTrigger;

/**
 * An event fired on the program's event bus, as event blocks receive it in matchEvent; the bus
 * events themselves are Event2.
 */
public interface EventBase extends ActionTrigger {
}
