package app.integrations.lightroom.events;

import app.engine.events.generic.Event2;

/**
 * Another photo is selected in Lightroom; the context holds its LR_LOCAL_PHOTO_INFO_* values.
 */
public final class PhotoChangeEvent extends Event2 {

    public static final String TYPE = "LR_PHOTO_CHANGE_EVENT";

    public PhotoChangeEvent() {
        super(TYPE);
    }
}
