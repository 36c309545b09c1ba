package app.integrations.lightroom.events;

import app.engine.events.generic.Event2;

/**
 * Lightroom switched to another module (field "module"); the context holds
 * local_lightroom_current_module.
 */
public final class ModuleChangeEvent extends Event2 {

    public static final String TYPE = "LR_MODULE_CHANGE_EVENT";

    public ModuleChangeEvent(String module) {
        super(TYPE);
        put("module", module);
    }

    public String getModule() {
        return (String) getValue("module");
    }
}
