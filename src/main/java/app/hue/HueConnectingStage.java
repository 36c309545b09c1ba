package app.hue;

import app.main.MainWindow;
import app.core.actions.AlertDialog;
import app.core.actions.BridgeSelectionDialog;
import app.core.config.ActionDefaults;
import app.core.logging.Logger;
import app.desktop.BackupState;
import app.desktop.EventBusHolder;
import app.desktop.HttpClient;
import app.desktop.StringUtils;
import app.desktop.UiStyle;
import app.frames.Messages;
import app.ui.theme.events.BridgeStatusEvent;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Undecorated window that finds a bridge, lets the user pick one, then polls it until an
 * application key comes back. The network work runs on two daemon threads, and every UI change is
 * queued through Platform.runLater.
 */
public final class HueConnectingStage extends Stage {
	/**
	 * Lets inner handlers and tasks reach the window, since "this" inside them means the anonymous
	 * class.
	 */
	HueConnectingStage stage = this;
    /**
     * Where the press landed inside the scene. Dragging subtracts it from the cursor's screen
     * position so the window keeps its grip point. For example, a press at (30, 10) dragged to
     * screen (500, 300) puts the window at (470, 290).
     */
    double dragOffsetX = 0.0D;
    double dragOffsetY = 0.0D;
    Label statusLabel;
    Thread searchThread;
    Thread connectThread;
    String bridgeIp;
    
    public HueConnectingStage() {
    	
        initStyle(StageStyle.UNDECORATED);
        
        StackPane rootPane = new StackPane();
        UiStyle.applyStyles(rootPane, this);
        rootPane.getStylesheets().add("frames.css");
        rootPane.getStyleClass().add("baseStage");
        
        BorderPane layout = new BorderPane();
        BorderPane titleBar = UiStyle.titleBarWithHandler(Messages.get("PhilipsHueConnectingStage.title"), new EventHandler<ActionEvent>() {

            @Override
            public final void handle(ActionEvent e) {
                // Either thread may still be null if the window is closed before it was created.
                // Each ends at its next pause once interrupted.
                if (searchThread != null)
                    searchThread.interrupt();
                if (connectThread != null)
                    connectThread.interrupt();
                
                stage.hide();
            }

        });
        
        titleBar.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public final void handle(MouseEvent e) {
                dragOffsetX = e.getSceneX();
                dragOffsetY = e.getSceneY();
			}
        });
        titleBar.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public final void handle(MouseEvent e) {
                stage.setX(e.getScreenX() - dragOffsetX);
                stage.setY(e.getScreenY() - dragOffsetY);
			}
        });        	
        
        layout.setTop(titleBar);
        layout.setLeft(new VBox(20));
        
        VBox centerBox = new VBox(10);
        
        statusLabel = new Label("Loading...");
        statusLabel.getStyleClass().add("SettingCategoryTitle");
        statusLabel.setWrapText(true);
        VBox.setMargin(statusLabel, new Insets(20, 10, 10, 10));
        centerBox.getChildren().add(statusLabel);
        
        layout.setCenter(centerBox);
        layout.setRight(new VBox(10));
        
        rootPane.getChildren().add(layout);

        // 428x150 is the same size passed to centeredOn when placing the selection dialog.
        Scene scene = new Scene(rootPane, 428.0D, 150.0D);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);
        
        // Runs off the FX thread so the discovery request and the pauses never block the UI.
        Task<Void> searchTask = new Task<Void>() {
            private Void search() {
                stage.setStatus(Messages.get("PhilipsHue.searching_for_bridges"));
                
                Logger.getInstance().log("Philips Hue", "Searching for philip hue bridges...");
                String bridgeIp;
                // A non-blank hueBridgeOverride setting skips the discovery list and the selection
                // dialog entirely.
                if (!(bridgeIp = BackupState.getInstance().getString("hueBridgeOverride", "")).isBlank()) {
                    stage.bridgeIp = bridgeIp;
                    
                    Logger.getInstance().log("Philips Hue", "Forcing connection to bridge on ip " + bridgeIp);
                    
                    stage.startConnecting();
                } else {
                    // Discovery is queried only when no override is set.
                    String data = HttpClient.get("https://discovery.meethue.com", "", "", null);
                    Logger.getInstance().log("Philips Hue", "Search results: " + data);
                    try {
						// An interrupt here (the window was closed) ends the search.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return null;
					}
                    
                    stage.setStatus(Messages.get("PhilipsHue.parse_bridges_information"));
                    JSONArray bridges;
                    // A failed request ("error") or other text that is not a JSON array counts as
                    // no bridges found.
                    try {
                        bridges = new JSONArray(data);
                    } catch (JSONException e) {
                        bridges = new JSONArray();
                    }
                    if (bridges.length() > 0) {
                        List<String> bridgeList = new ArrayList<String>();
                        
                        for (int i = 0; i < bridges.length(); i++) {
                            JSONObject bridge;
                            if ((bridge = bridges.getJSONObject(i)) != null) {
                                bridgeList.add(bridges.getJSONObject(i).getString("internalipaddress"));
                            }
                        }
                        
                        // Keeps the dialog list non-empty. The placeholder text can be chosen like
                        // any other entry.
                        if (bridgeList.size() == 0) {
                            showBridgeHelp();
                            bridgeList.add("No Philips Hue Bridges found...");
                        }
                        
                        // The dialog must be built and shown on the FX thread. By then the search
                        // thread has already returned.
                        Platform.runLater(() -> {
                            BridgeSelectionDialog dialog = new BridgeSelectionDialog("Select a Hue Bridge:", "Ip of Hue Bridge:", bridgeList);
                            Point point = StringUtils.centeredOn(MainWindow.MainWindow, 428.0D, 150.0D);
                            dialog.setX(point.getX());
                            dialog.setY(point.getY());
                            
                            Optional<String> result;
                            if ((result = dialog.showAndWait()).isPresent()) {
                                stage.bridgeIp = result.get();
                            } else {
                                Logger.getInstance().log("Philips Hue", "Not selected a Bridge. Connection process canceled.");
                                // Cancelling the dialog closes this window without trying to
                                // connect.
                                stage.dismiss();
                                return;
                            }
                            
                            stage.startConnecting();
                        });
                    } else {
                        stage.showBridgeHelp();
                        stage.setStatus(Messages.get("PhilipsHue.msg_no_bridges_found"));
                        // Leaves the "no bridges" message readable for two seconds before closing.
                        StringUtils.pause(2000L);
                        stage.dismiss();
                    }
                }
                return null;
            }
            @Override
            protected final Void call() {
            	return search();
            }
        };
        
        searchThread = new Thread(searchTask);
        searchThread.setDaemon(true);
        searchThread.start();
    }
    
    /**
     * Callable from any thread, because the label update is queued onto the FX thread.
     */
    public final void setStatus(String status) {
        Platform.runLater(new Runnable() {
            @Override
            public final void run() {
                if (statusLabel != null) {
                    statusLabel.setText(status);
                }
            }
        });
    }
    
    /**
     * Only writes log lines, explaining how to set the hueBridgeOverride key read by the search
     * task. It uses no instance state.
     */
    static void showBridgeHelp() {
        Logger.getInstance().log("Philips Hue", "No Philips Hue Bridges found. ");
        Logger.getInstance().log("Philips Hue", " ");
        Logger.getInstance().log("Philips Hue", "** If you want to force connect a Philips Hue Bridge by its ip address you can do the following:");
        Logger.getInstance().log("Philips Hue", "** ");
        Logger.getInstance().log("Philips Hue", "** 1.) Fully Close Touch Portal desktop. (using the icon in the system tray)");
        Logger.getInstance().log("Philips Hue", "** 2.) Open the config.properties file in the data directory of Touch Portal (" + ActionDefaults.getDataDirectory() + ") ");

        Logger.getInstance().log("Philips Hue", "** 3.) Add the following line: 'hueBridgeOverride=<ip>' without the qoutes and use the ip of the Bridge without the brackets.");
        
        Logger.getInstance().log("Philips Hue", "**     Example: hueBridgeOverride=192.168.1.100");
        Logger.getInstance().log("Philips Hue", "** 4.) Save the file and restart Touch Portal.");
        Logger.getInstance().log("Philips Hue", "** 5.) During the Hue connection process it will force try to connect on the ip given. ");
        Logger.getInstance().log("Philips Hue", "** ");
    }
    
    /**
     * Each call starts a new daemon thread. bridgeIp must be set first, because connect()
     * dereferences it directly.
     */
    protected final void startConnecting() {
        Task<Void> connectTask = new Task<Void>() {
            private Void connect() {
                // An empty address goes straight to the error alert and closes the window.
                if (!bridgeIp.isEmpty()) {
                    HueBridge bridge;
                    (bridge = new HueBridge()).setAddress(bridgeIp);
                    stage.setStatus("Connecting to Bridge: " + bridgeIp);
                    
                    StringUtils.pause(2000L);
                    
                    stage.setStatus(Messages.get("PhilipsHue.press_the_hue_bridge_button") + " - Bridge ip address(" + bridgeIp + ")");
                    
                    // Keep asking the bridge for a user until its link button has been pressed
                    while (true) {
                        JSONObject jsonBody;
                        String data;
                        (jsonBody = new JSONObject()).put("devicetype", "Touch_Portal");
                        
                        // A fresh request is sent on every pass, about two seconds apart, with no
                        // attempt limit. Only closing the window or a successful reply ends the
                        // loop.
                        data = HueApi.sendRequest("POST", bridge, "/api", jsonBody.toString()).getRawBody();
                        
                        JSONArray response;
                        JSONObject responseObj;
                        // Only the first element of the reply is read. Anything without "success"
                        // counts as not yet linked and is retried.
                        responseObj = (response = new JSONArray(data)).getJSONObject(0);
                        
                        if (responseObj.has("success")) {
                            bridge.setApplicationKey(responseObj.getJSONObject("success").getString("username"));
                            
                            // Event streams are started only after the bridge has been added,
                            // saved and reloaded.
                            HueManager.addBridge(bridge);
                            HueManager.saveBridges();
                            HueManager.reloadBridges();
                            
                            HueApi.startEventStreams();
                            
                            Logger.getInstance().log("Philips Hue", "Succesfully connected bridge " + bridge.getApplicationKey() + " at ip " + bridgeIp);                        
                            
                            stage.setStatus(Messages.get("PhilipsHue.connected_to_bridge"));
                            
                            // Keeps the success message visible for two seconds before closing.
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            
                            stage.dismiss();
                            
                            return null;
                        }
                        
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException e) {
                            return null;
                        }
                    }
                }
                
                Logger.getInstance().error("Philips Hue", "No valid ip address found, could not connect.");
                
                AlertDialog.show(MainWindow.MainWindow, Messages.get("PhilipsHue.could_not_connect"));
                
                stage.dismiss();
                
                return null;
            }
            @Override
            protected final Void call() {
            	return connect();
            }
        };
        connectThread = new Thread(connectTask);
        connectThread.setDaemon(true);
        connectThread.start();
    }
    
    /**
     * Every close posts a BridgeStatusEvent with false, including after a successful link, and
     * then hides the window.
     */
    final void dismiss() {
        Platform.runLater(new Runnable() {
        	@Override
        	public final void run() {
	            if (statusLabel != null) {
	            	EventBusHolder.getBus().post(new BridgeStatusEvent(false));
	            	stage.hide();
	            }
        	}
        });
    }
}
