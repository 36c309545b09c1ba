/*
 * Passes each changed editor value, still a string, on to the owning action's setTransitionTime.
 */
package app.hue.action;

import app.core.editor.ValueChangeListener;

final class ValueChangeHandler implements ValueChangeListener {

    private HueColorAction owner;

     ValueChangeHandler(HueColorAction action) {
        owner = action;
    }

   @Override
    public final void onValueChanged(String value) {
       owner.setTransitionTime(value);
   }
}
