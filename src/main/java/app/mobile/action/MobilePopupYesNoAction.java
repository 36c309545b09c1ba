/*
 * Asks one connected mobile device to show a yes/no popup and blocks until the device answers or
 * the timeout passes. execute resolves the title, message and timeout. It registers a
 * CompletableFuture with MobileAudioSender under a new random request id, then has
 * ConnectionManager.showPopupYesNo show the popup under the same id. The answer is reduced to a
 * status and a value and written into the two context variables named by MobileAudioSender, with a
 * context created when none was passed. createSettingsPane edits the device, title, message and
 * timeout parameters.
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

public class MobilePopupYesNoAction extends ActionBase {

    /**
     * Put into the kActionType attribute by the constructor; one string shared by every instance.
     */
    public static String actionType = "MOBILE_ACTION_POPUP_YES_NO";

    /**
     * Six fixed integer codes added once by the static block, the same six as in the sibling
     * mobile actions.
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
     * Seeds kTy as the Integer 0 and every other parameter as an empty string, matching the casts
     * used when they are read back.
     */
    public MobilePopupYesNoAction() {
        super();
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Show Yes No Popup on Device");
        putAttribute("kMN", Messages.getString("MenuItem.Mobile.show_popup_yes_no_on_device"));
        putAttribute("kCI", 23);
        putAttribute("kColorIndex", 23);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("orderNr", 101);
        putAttribute("link_ref", "mobile-popup-yes-no");

        putParameter("kTi", "");
        putParameter("kM", "");
        putParameter("kTy", 0);
        putParameter("kD", "");
        putParameter("kTIS", "");
        putParameter("kDAC", "");
        putParameter("kDN", "");
    }

    @Override
    public final void execute(ActionContext2 context) {
        // The device id comes from kDAC, set by the settings combo box; when it is null or blank,
        // the action stops here and no result variable is written.
        String selectedDeviceName = (String) getParameter("kDAC");
        if (selectedDeviceName == null || selectedDeviceName.isBlank()) {
            Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
            return;
        }

        String title = (String) getParameter("kTi");
        title = VariableResolver.resolve(title, context);
        String message = (String) getParameter("kM");
        message = VariableResolver.resolve(message, context);
        String timeoutInSeconds = (String) getParameter("kTIS");
        timeoutInSeconds = VariableResolver.resolve(timeoutInSeconds, context);
        // Default of 10 seconds, kept whenever trim or parseInt throws. For example, "8" waits 8
        // seconds, while "" or "ten" waits 10.
        int timeoutIS = 10;
        try {
            timeoutIS = Integer.parseInt(timeoutInSeconds.trim());
        } catch (Exception e1) {
            Logger.getInstance().warn("Mobile", "Could not convert the timeout in seconds value, using default of 10 seconds.");
        }
        // A random id per run, so a reply can only complete the future registered for this call.
        String requestId = UUID.randomUUID().toString();

        // the device answers asynchronously with a (status, value) pair for this request id
        CompletableFuture<Pair<String, String>> future = new CompletableFuture<>();
        // Registration happens before the send, so the future is in place when the device's reply
        // for this id arrives.
        MobileAudioSender.getInstance().registerResponse(requestId, future);

        // Only the title, message and timeout are sent; the device gets the same timeoutIS that
        // bounds the wait below.
        ConnectionManager.getInstance().showPopupYesNo(selectedDeviceName, requestId, title, message, timeoutIS);

        String status = "";
        String value = "";
        // value is filled only for the exact status "submitted"; any other status is kept with an
        // empty value.
        try {
            // Waits up to timeoutIS seconds; a zero or negative timeout with no reply yet throws
            // TimeoutException at once.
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

            // With no context passed in, a fresh ActionContext2 is created so that the two
            // setVariable calls and the log line still run.
            if (context == null) {
                context = new ActionContext2();
            }
        
            context.setVariable(MobileAudioSender.popupResultStatus.variableName, status);
            context.setVariable(MobileAudioSender.popupResultValue.variableName, value);
            Logger.getInstance().info("Mobile", "Popup Result: " + value + " [Status] " + status);
    }

    @Override
    public final String describe() {
        String userInput = (String) getParameter("kM");
        String selectedDeviceName = (String) getParameter("kDN");
        return "Show Yes/No message '" + userInput + "' on device '" + selectedDeviceName  + "'";
    }
    
    @Override
    public final Pane createSettingsPane(int height, int preferencesButtonsPaneWidth, int width, int canvasHeight, int canvasWidth) {

        HBox result = new HBox();
        VBox rightBox = new VBox();
        result.getChildren().add(rightBox);

        ActionPaneBuilder b2 = new ActionPaneBuilder(this, 1, false);

        b2.addLabel(1, Messages.getString("MobilePopupYesNoAction.prefix_device"), false);

        // Read at build time, so only devices connected when the pane is opened are listed.
        ArrayList<DeviceEntry> deviceEntries = ConnectionManager.getInstance().getConnectedDevices();
        
        // Starts from the stored kDAC and kDN pair; picking a device overwrites both, keeping
        // execute's id and describe's display name consistent.
        b2.addComboBox(2, DeviceEntry.getOrCreate((String) getParameter("kDAC"), (String) getParameter("kDN")), deviceEntries, (newValue) -> {
            DeviceEntry de = (DeviceEntry)newValue;
        	setParameter("kDAC", de.getId());
        	setParameter("kDN", de.getDisplayName());
        	}
        );

        // Added to the same builder as the device picker, so the title field sits in the first row
        // next to it.
        b2.addLabel(1, Messages.getString("MobilePopupYesNoAction.prefix_title"), false);
        b2.addTextField(3, (String) getParameter("kTi"), (newValue) -> setParameter("kTi", (String) newValue));
        rightBox.getChildren().add(b2);

        ActionPaneBuilder row = new ActionPaneBuilder(this, 3, false);
        row.addLabel(1, Messages.getString("MobilePopupYesNoAction.prefix_message"), false);
        row.addTextField(3, (String) getParameter("kM"), (newValue) -> setParameter("kM", (String) newValue));
        rightBox.getChildren().add(row);

        row = new ActionPaneBuilder(this, 2, false);
        row.addLabel(2, Messages.getString("MobilePopupYesNoAction.prefix_timeout"), false);
        row.addTextField(2, (String) getParameter("kTIS"), (newValue) -> setParameter("kTIS", (String) newValue));
        row.addLabel(3, Messages.getString("Time.seconds"), false);
        rightBox.getChildren().add(row);

        return result;
    }
}
