package app.core.actions.media;

/**
 * Kinds of media sent to the phones.
 */
public final class MediaType {

    public static final int IMAGE = 1;

    private MediaType() {
    }
}
