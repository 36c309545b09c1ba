package app.core.actions.triggers;

/**
 * Something that happened and may start the event actions of buttons: a bus event (Event2) or a
 * state change (LocalStateChangeTrigger). Event actions test it in matchesTrigger.
 */
public interface ActionTrigger {
}
