/*
 * Sends a selection popup to one connected mobile device and blocks the running action until the
 * device answers or the wait runs out. execute resolves the stored texts and timeout through
 * VariableResolver. It then registers a CompletableFuture with MobileAudioSender under a fresh
 * random request id and asks ConnectionManager to show the popup carrying that same id. The
 * outcome is reduced to a status and a value and stored in two context variables whose names come
 * from MobileAudioSender. createSettingsPane builds the editing form, whose listeners write
 * straight back into the parameters that execute and describe read.
 */
package app.mobile.action;

import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.connection.ConnectionManager;
import app.core.connection.DeviceEntry;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.mobile.audio.MobileAudioSender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

public class MobilePopupSelectionAction extends ActionBase {

    /**
     * Written into the kActionType attribute by the constructor; being static, one string is
     * shared by every instance.
     */
    public static String actionType = "MOBILE_ACTION_POPUP_SELECTION";

    /**
     * Six fixed integer codes filled once by the static block below; the sibling popup and
     * brightness actions fill theirs with the same six.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Sets the display attributes and seeds each of the seven parameters with an empty string, so
     * they all start out String-typed, matching the (String) casts used when they are read.
     */
    public MobilePopupSelectionAction() {
        super();
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Show Selection Popup on Device");
        putAttribute("kMN", Messages.getString("MenuItem.Mobile.show_popup_selection_on_device"));
        putAttribute("kCI", 23);
        putAttribute("kColorIndex", 23);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("orderNr", 102);
        putAttribute("link_ref", "mobile-popup-selection");

        putParameter("kTi", "");
        putParameter("kM", "");
        putParameter("kD", "");
        putParameter("kOS", "");
        putParameter("kTIS", "");
        putParameter("kDAC", "");
        putParameter("kDN", "");
    }

    @Override
    public final void execute(ActionContext2 context) {
        // The value under kDAC is the id written by the settings combo box; a null or blank one
        // means no device was picked, so the action returns before resolving anything or setting
        // any variable.
        String selectedDeviceName = (String) getParameter("kDAC");
        if (selectedDeviceName == null || selectedDeviceName.isBlank()) {
            Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
            return;
        }

        String title = (String) getParameter("kTi");
        title = VariableResolver.resolve(title, context);
        String message = (String) getParameter("kM");
        message = VariableResolver.resolve(message, context);
        String defaultValue = (String) getParameter("kD");
        defaultValue = VariableResolver.resolve(defaultValue, context);
        String choicesStr = (String) getParameter("kOS");
        choicesStr = VariableResolver.resolve(choicesStr, context);
        String timeoutInSeconds = (String) getParameter("kTIS");
        timeoutInSeconds = VariableResolver.resolve(timeoutInSeconds, context);
        // Fallback wait in seconds, overwritten only when the parse succeeds. For example, kTIS
        // resolving to " 15 " trims to 15, while "", "abc" or null keep 10, because any exception
        // from trim or parseInt is caught.
        int timeoutIS = 10;
        try {
            timeoutIS = Integer.parseInt(timeoutInSeconds.trim());
        } catch (Exception e1) {
            Logger.getInstance().warn("Mobile", "Could not convert the timeout in seconds value, using default of 10 seconds.");
        }
        // A new random id per run ties the device's reply to this call alone, so two runs in
        // flight at the same time are told apart.
        String requestId = UUID.randomUUID().toString();

        // the device answers asynchronously with a (status, value) pair for this request id
        CompletableFuture<Pair<String, String>> future = new CompletableFuture<>();
        // Registered before the popup is sent, so the future is already in place when the answer
        // for requestId comes back.
        MobileAudioSender.getInstance().registerResponse(requestId, future);

        // The same timeoutIS goes to the device and drives the local wait below, so both sides
        // work from one time window.
        ConnectionManager.getInstance().showPopupSelection(selectedDeviceName, requestId, title, message, choicesStr, defaultValue, timeoutIS);

        // value stays empty unless the device reports exactly "submitted"; any other status the
        // device sends is passed on unchanged with an empty value.
        String status = "";
        String value = "";
        try {
            // Blocks the executing thread for at most timeoutIS seconds; with a zero or negative
            // timeout and no answer yet, CompletableFuture.get throws TimeoutException at once.
            Pair<String, String> result = future.get(timeoutIS, TimeUnit.SECONDS);
            status = result.getKey();
            if ("submitted".equals(status)) {
                value = result.getValue();
            }
        } catch (TimeoutException e) {
            MobileAudioSender.getInstance().cancelResponse(requestId);
            value = "";
            status = "Timeout";
        } catch (InterruptedException e) {
            MobileAudioSender.getInstance().cancelResponse(requestId);
            Thread.currentThread().interrupt(); // re-interrupt
            value = "";
            status = "error";
        } catch (ExecutionException e) {
            MobileAudioSender.getInstance().cancelResponse(requestId);
            value = "";
            status = "error";
        }

        // The result reaches later actions only through the two variables named by
        // popupResultStatus and popupResultValue; with a null context nothing is stored.
        if (context != null) {
            context.setVariable(MobileAudioSender.popupResultStatus.variableName, status);
            context.setVariable(MobileAudioSender.popupResultValue.variableName, value);
            Logger.getInstance().info("Mobile", "Popup Result: " + value + " [Status] " + status);
        } else {
            Logger.getInstance().warn("Mobile", "Could not convert the timeout in seconds value, using default of 10 seconds.");
        }
    }

    @Override
    public final String describe() {
        String userInput = (String) getParameter("kM");
        String selectedDeviceName = (String) getParameter("kDN");
        return "Show Selection message '" + userInput + "' on device '" + selectedDeviceName  + "'";
    }
    
    @Override
    public final Pane createSettingsPane(int height, int preferencesButtonsPaneWidth, int width, int canvasHeight, int canvasWidth) {

        HBox result = new HBox();
        VBox rightBox = new VBox();
        result.getChildren().add(rightBox);

        ActionPaneBuilder b2 = new ActionPaneBuilder(this, 1, false);

        b2.addLabel(1, Messages.getString("MobilePopupSelectionAction.prefix_device"), false);

        // Fetched at build time, so the combo box lists only the devices connected when this pane
        // is created.
        ArrayList<DeviceEntry> deviceEntries = ConnectionManager.getInstance().getConnectedDevices();
        
        // The preselected entry is built from the stored kDAC and kDN pair; choosing another
        // device writes both its id and display name, keeping execute's device key and describe's
        // label in step.
        b2.addComboBox(2, DeviceEntry.getOrCreate((String) getParameter("kDAC"), (String) getParameter("kDN")), deviceEntries, (newValue) -> {
            DeviceEntry de = (DeviceEntry)newValue;
        	setParameter("kDAC", de.getId());
        	setParameter("kDN", de.getDisplayName());
        	}
        );
        rightBox.getChildren().add(b2);

        ActionPaneBuilder row = new ActionPaneBuilder(this, 3, false);
        row.addLabel(1, Messages.getString("MobilePopupSelectionAction.prefix_title"), false);
        row.addTextField(3, (String) getParameter("kTi"), (newValue) -> setParameter("kTi", (String) newValue));

        row.addLabel(2, Messages.getString("MobilePopupSelectionAction.prefix_timeout"), false);
        row.addTextField(2, (String) getParameter("kTIS"), (newValue) -> setParameter("kTIS", (String) newValue));
        row.addLabel(3, Messages.getString("Time.seconds"), false);
        rightBox.getChildren().add(row);

        row = new ActionPaneBuilder(this, 2, false);
        row.addLabel(1, Messages.getString("MobilePopupSelectionAction.prefix_choices"), false);

        row.addTextField(2, (String) getParameter("kOS"), (newValue) -> setParameter("kOS", (String) newValue));
        row.addLabel(2, Messages.getString("MobilePopupSelectionAction.prefix_default_value"), false);
        row.addTextField(2, (String) getParameter("kD"), (newValue) -> setParameter("kD", (String) newValue));
        rightBox.getChildren().add(row);
        return result;
    }
}
