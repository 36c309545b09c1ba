/*
 * An Event2 whose only content is its type string, LR_CONNECTED_EVENT, passed up by the
 * constructor.
 */
package app.integrations.lightroom.events;

import app.engine.events.generic.Event2;

/**
 * Lightroom's two sockets are connected.
 */
public final class ConnectedEvent extends Event2 {

    public static final String TYPE = "LR_CONNECTED_EVENT";

    public ConnectedEvent() {
        super(TYPE);
    }
}
