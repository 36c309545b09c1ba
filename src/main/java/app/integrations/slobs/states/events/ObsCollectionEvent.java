/*
 * Action type for the Streamlabs scene-collection condition; each instance owns one Collection,
 * created with it, whose name is read through getCollection().getName().
 */
package app.integrations.slobs.states.events;

import app.core.actions.base.ActionBase;

/**
 * Streamlabs event "scene collection is".
 */
public class ObsCollectionEvent extends ActionBase {

    private final Collection collection = new Collection();

    public final Collection getCollection() {
        return this.collection;
    }

    /** A scene collection. */
    public static final class Collection {

        public final String getName() {
            return "";
        }
    }
}
