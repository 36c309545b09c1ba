package app.hue.action;

import app.hue.HueLight;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TypeChangeHandler implements EventHandler<ActionEvent> {

    private HueSetColorTempAction owner;

    TypeChangeHandler(HueSetColorTempAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Maps the chosen label back to its numeric type, then reloads the entity list for that
        // type.
        owner.sourceType = HueLight.typeCode(owner.typeCombo.getValue());
        owner.populateEntities();
    }
}
