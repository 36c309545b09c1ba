package app.features;

import app.core.actions.base.ActionBase;

/**
 * A slider control; the phone gets its value (MobileConnection sends it with "cval").
 */
public class SliderAction extends ActionBase {
}
