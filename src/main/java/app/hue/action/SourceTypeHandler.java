/*
 * When the source-type combo box fires, its chosen label is mapped to a code through
 * HueLight.typeCode and stored on the owning action, and that action's light list is then
 * repopulated.
 */
package app.hue.action;

import app.hue.HueLight;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class SourceTypeHandler implements EventHandler<ActionEvent> {

    private HueColorAction owner;

     SourceTypeHandler(HueColorAction action) {
        owner = action;
    }

    @Override
    public final void handle(ActionEvent event) {

        //  Source Type combo box
        String type = owner.typeBox.getValue();

        owner.sourceType = HueLight.typeCode(type);

        owner.populateLights();
    }
}
