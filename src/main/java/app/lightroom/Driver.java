package app.lightroom;

/**
 * Where a state lives: local states exist only in the context of an event.
 */
enum Driver {
    local
}
