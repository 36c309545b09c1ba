package app.screen.actions;

import app.frames.Messages;
import app.frames.ScreenRegionPicker;
import app.main.MainWindow;
import app.core.editor.TextListener;
import app.desktop.StringUtils;
import app.desktop.VariableResolver;
import app.desktop.TrayManager;
import app.desktop.EventBusHolder;
import app.desktop.ImageDecoder;
import app.agent.local.requests.PhysicalCoordsRequest;
import app.agent.local.requests.LinuxCaptureRequest;
import app.services.windows.ResponseWaiter;
import app.services.linux.LinuxResponseWaiter;
import app.core.logging.Logger;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.launcher.ActionContext2;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.awt.image.MultiResolutionImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 *
 * Action for accessing screen image by region, one variable for path then
 * 4 variables for coordinate region (x1,y1,x2,y2)
 */
public class GetImageFromRegionAction extends ActionBase {

	/**
	 * Codes of the contexts this action may be used in, kept as given.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;
	static {
		IS_ALLOWED_IN = new HashSet<>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	public GetImageFromRegionAction() {
		setInfo("kActionType", "GET_IMAGE_FROM_REGION_ACTION");
		setInfo("kName", "Get Image From Region");
		setInfo("kMN", Messages.getString("GetImageFromRegionAction.menu_label"));
		setInfo("kCI", 5003);
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		// Reference string for links
		setInfo("link_ref", "get_image_from_screen_region");

		addParam("kRSX", ""); //string number or variable
		addParam("kRSY", ""); //string number or variable
		addParam("kREX", ""); //string number or variable
		addParam("kREY", ""); //string number or variable
		addParam("kF", ""); //file path
	}

	@Override
	public String getDescription() {
		String image_path = (String) getParam("kF");
		if (image_path == null || image_path.isBlank()) {
			image_path = "<no file>";
		}
		String p1x = (String) getParam("kRSX");
		if (p1x == null || p1x.isBlank()) {
			p1x = "?";
		}
		String p1y = (String) getParam("kRSY");
		if (p1y == null || p1y.isBlank()) {
			p1y = "?";
		}
		String p2x = (String) getParam("kREX");
		if (p2x == null || p2x.isBlank()) {
			p2x = "?";
		}
		String p2y = (String) getParam("kREY");
		if (p2y == null || p2y.isBlank()) {
			p2y = "?";
		}
		String name = "Save Image to "+ image_path + "\n";
			name += StringUtils.symbol(63);
			name += "from screen region "+p1x+","+p1y+" to "+p2x+","+p2y+"\n";
		return name;
	}

	@Override
	public void execute(ActionContext2 context) {
		// The file path is checked first, so a missing output file is reported before any
		// coordinate errors.
		String file_path = (String) getParam("kF");
		file_path = VariableResolver.resolve(file_path, context);
		if (file_path == null || file_path.isBlank()) {
			Logger.getInstance().warning("Actions","You have not specified an image file. Get Image from Screen Region is not executed.");
			return;
		}
		File img_out_file = new File(file_path);
		
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		String p = "";
		
		// Each coordinate is resolved through variables, then must be non-blank and an int. The
		// first one that fails stops the action with a warning naming that coordinate.
		p = (String) getParam("kRSX");
		p = VariableResolver.resolve(p, context);
		if (p == null || p.isBlank()) {
			Logger.getInstance().warning("Actions","You have not specified region coordinate x1. Get Image from Screen Region is not executed.");
			return;
		}
		try {
			x1 = Integer.parseInt(p);
		} catch (Exception e2) {
			Logger.getInstance().warning("Actions","Region x1 is not a valid number. Get Image from Screen Region is not executed.");
			return;
		}
		
		p = (String) getParam("kRSY");
		p = VariableResolver.resolve(p, context);
		if (p == null || p.isBlank()) {
			Logger.getInstance().warning("Actions","You have not specified region coordinate y1. Get Image from Screen Region is not executed.");
			return;
		}
		try {
			y1 = Integer.parseInt(p);
		} catch (Exception e2) {
			Logger.getInstance().warning("Actions","Region y1 is not a valid number. Get Image from Screen Region is not executed.");
			return;
		}
		
		p = (String) getParam("kREX");
		p = VariableResolver.resolve(p, context);
		if (p == null || p.isBlank()) {
			Logger.getInstance().warning("Actions","You have not specified region coordinate x2. Get Image from Screen Region is not executed.");
			return;
		}
		try {
			x2 = Integer.parseInt(p);
		} catch (Exception e2) {
			Logger.getInstance().warning("Actions","Region x2 is not a valid number. Get Image from Screen Region is not executed.");
			return;
		}
		
		p = (String) getParam("kREY");
		p = VariableResolver.resolve(p, context);
		if (p == null || p.isBlank()) {
			Logger.getInstance().warning("Actions","You have not specified region coordinate y2. Get Image from Screen Region is not executed.");
			return;
		}
		try {
			y2 = Integer.parseInt(p);
		} catch (Exception e2) {
			Logger.getInstance().warning("Actions","Region y2 is not a valid number. Get Image from Screen Region is not executed.");
			return;
		}
		if (x2 <= x1 || y2 <= y1) {
			Logger.getInstance().warning("Actions","Region x2,y2 must lie right of and below x1,y1. Get Image from Screen Region is not executed.");
			return;
		}
		
		Robot robot = null;
		try {
			robot = new Robot();
		} catch (AWTException e1) {
			Logger.getInstance().warning("Actions","Can't load the screen image section capture engine. Get Image from Screen Region is not executed.");
			return;
		}
	    // Width and height are derived as end minus start, so x1=100,y1=50,x2=300,y2=200 gives a
	    // 200x150 rectangle at 100,50. An end point left of or above its start point was refused
	    // above.
	    Rectangle logical_desc = new Rectangle(x1, y1, x2-x1, y2-y1);
	    // This starts as a copy of the logical rectangle so that every later fallback path, and
	    // the Mac capture, still has a usable region when the physical translation is skipped or
	    // fails.
	    Rectangle physical_desc = new Rectangle(x1, y1, x2-x1, y2-y1);
	    // The request text is "x,y,width,height", not the two corner points, and the reply is read
	    // back in that same order.
	    String coordinate_text = logical_desc.x+","+logical_desc.y+","+logical_desc.width+","+logical_desc.height;

	    String msrri_base64 = "";
	    // On Windows the region is sent for logical-to-physical translation first. Any failure
	    // only logs a warning and carries on with the logical rectangle, so a capture is still
	    // attempted.
	    if (TrayManager.isWindows()) {
			//Translate to physical coordinates
			String jsrs_request_id = UUID.randomUUID().toString();
			EventBusHolder.getBus().post(new PhysicalCoordsRequest(jsrs_request_id, "getPhysicalRegionFromLogical", coordinate_text));
			// Wait for the response a maximum for 5 seconds
			String jsrs_response_text = ResponseWaiter.waitFor(jsrs_request_id, 5000);
			if (jsrs_response_text == null || jsrs_response_text.isBlank()) {
				Logger.getInstance().warning("Actions","Can't translate the logical coordinates to physical coordinates to take a screenshot. Logical coordinates are used but this means the area might not represent the correct place. Either calculate it your self in physical space or increase your region to cover both.");
			} else {
				try {
					JSONObject jsrs_json_obj = new JSONObject(jsrs_response_text);
					if (jsrs_json_obj.has("result")) {
						String logical_coordinates_text = jsrs_json_obj.getString("result");
						// Scan the coordinates
						String[] coordinate_items_array = logical_coordinates_text.trim().split(",");
						int x1_physical = Integer.parseInt(coordinate_items_array[0]);
						int y1_physical = Integer.parseInt(coordinate_items_array[1]);
						int w_physical = Integer.parseInt(coordinate_items_array[2]);
						int h_physical = Integer.parseInt(coordinate_items_array[3]);
						// This physical rectangle is only passed to the Mac capture below. The
						// Windows branch captures with the logical rectangle.
						physical_desc = new Rectangle(x1_physical, y1_physical, w_physical, h_physical);
						Logger.getInstance().info("System","Coords Convert Result: "+logical_desc+" -> "+physical_desc);
					} else {
						Logger.getInstance().warning("Actions","Can't process the physical coordinates because the result is unexpected. Logical coordinates are used but this means the area might not represent the correct place. Either calculate it your self in physical space or increase your region to cover both.");
					}
				} catch (Exception e) {
					Logger.getInstance().warning("Actions","Can't parse the physical coordinates. Logical coordinates are used but this means the area might not represent the correct place. Either calculate it your self in physical space or increase your region to cover both.");
				}
			}
	    } else if (TrayManager.isLinux()) {
			String jsrs_request_id = UUID.randomUUID().toString();
			// One region container
			int x = logical_desc.x;
			int y = logical_desc.y;
			int w = logical_desc.width;
			int h = logical_desc.height;
			EventBusHolder.getBus().post(new LinuxCaptureRequest((String) jsrs_request_id, x, y, w, h));
			// Wait for the response a maximum for 5 seconds
			String jlrr_response_text = LinuxResponseWaiter.waitFor(jsrs_request_id, 5000);
			if (jlrr_response_text == null || jlrr_response_text.isBlank()) {
				Logger.getInstance().warning("Actions","Failed to get a proper response from the Linux Services. Get Image from Screen Region is not executed.");
				return;
			} else {
				JSONObject jlrr_response_json;
				try {
					jlrr_response_json = new JSONObject(jlrr_response_text);
					// optString returns an empty string when "base64" is absent, so that case
					// surfaces later as a failed decode, not here.
					msrri_base64 = jlrr_response_json.optString("base64");
				} catch (Exception e) {
					Logger.getInstance().warning("Actions","Failed to get a proper response from the Linux Services. Get Image from Screen Region is not executed. Failed to parse the data: "+jlrr_response_text);
					return;
				}
			}
	    }

		BufferedImage screenFullImage;
		// The Robot is created before this choice on every platform, even though the Linux path
		// never uses it; a Robot failure therefore aborts the action on Linux too.
		if (TrayManager.isMac()) {
			// Native Java Display Resolution screen capture
		    MultiResolutionImage images = robot.createMultiResolutionScreenCapture(physical_desc);
		    List<java.awt.Image> resVariants = images.getResolutionVariants();
		    // Takes the second resolution variant when more than one exists, otherwise the only
		    // one. The cast assumes the variant is a BufferedImage.
		    screenFullImage = (BufferedImage) resVariants.get(resVariants.size() >1 ? 1 : 0);
		} else if (TrayManager.isLinux()) {
			// Linux Environment
			screenFullImage = ImageDecoder.decodeBase64(msrri_base64);
			if (screenFullImage == null) {
				Logger.getInstance().warning("Actions","Failed to get a proper response from the Linux Services. Get Image from Screen Region is not executed. Image base64 was available but could not be converted to an actual image. Data may be corrupted.");
				return;
			}
		} else {
			//WINDOWS (OR MOST OTHERS)
			//logical
			screenFullImage = robot.createScreenCapture(logical_desc);
		}
		
		try {
			// ImageIO.write returns false when no PNG writer accepts the image, without throwing.
			// That case is handled separately from I/O errors, and any existing file at the path
			// is overwritten.
			if (!ImageIO.write(screenFullImage, "png", img_out_file)) {
				Logger.getInstance().warning("Actions","Failed to save region of screen to image file: "+img_out_file.getAbsolutePath());
			}
		} catch (IOException e) {
			Logger.getInstance().warning("Actions","Failed to save region of screen to image file: "+e.getMessage());
		}
	}

	@Override
	public Pane createPane(int param_Ci, int param_int2, int param_int3, int param_int4, int param_int5) {
		HBox hbox = new HBox();
		VBox vbox = new VBox();
		hbox.getChildren().add(vbox);
		// Image File
		ActionPaneBuilder image_file_panel = new ActionPaneBuilder(this, 1, false);
		image_file_panel.addText(1, Messages.getString("GetImageFromRegionAction.prefix_file"), true);
		ArrayList<String> image_files = new ArrayList<>();
		image_files.add("*.png");
		image_file_panel.addFileField(2, (String) getParam("kF"), image_files, (event) -> {
			setParam("kF", (String) event);
		}, 0);
		vbox.getChildren().add(image_file_panel);
		// Coordinates Region
		ActionPaneBuilder coordinate_text_item_panel = new ActionPaneBuilder(this, 3, true);
		coordinate_text_item_panel.addText(2, Messages.getString("GetImageFromRegionAction.prefix_region")+" - x1:",true);
		HBox x1Field = coordinate_text_item_panel.addTextField(2, (String) getParam("kRSX"), (ValueListener2) (event) -> {
			setParam("kRSX", (String) event);
		});
		coordinate_text_item_panel.addText(2, " y1:",true);
		HBox y1Field = coordinate_text_item_panel.addTextField(2, (String) getParam("kRSY"), (ValueListener2) (event) -> {
			setParam("kRSY", (String) event);
		});
		coordinate_text_item_panel.addText(2, " x2:",true);
		HBox x2Field = coordinate_text_item_panel.addTextField(2, (String) getParam("kREX"), (ValueListener2) (event) -> {
			setParam("kREX", (String) event);
		});
		coordinate_text_item_panel.addText(2, " y2:",true);
		HBox y2Field = coordinate_text_item_panel.addTextField(2, (String) getParam("kREY"), (ValueListener2) (event) -> {
			setParam("kREY", (String) event);
		});
		// The region picker fills the four fields with the region chosen on the screen.
		coordinate_text_item_panel.addSelector(3, Messages.getString("GetImageFromRegionAction.pick_region"), (source) -> {
			new ScreenRegionPicker(MainWindow.MainWindow, Messages.getString("GetImageFromScreenRegionStage.title"),
					(String) getParam("kRSX"), (String) getParam("kRSY"), (String) getParam("kREX"), (String) getParam("kREY"),
					(top, right, bottom, left, path) -> {
						((TextListener) x1Field).getTextField().setText(left + "");
						((TextListener) y1Field).getTextField().setText(top + "");
						((TextListener) x2Field).getTextField().setText(right + "");
						((TextListener) y2Field).getTextField().setText(bottom + "");
					}).show();
		});
		vbox.getChildren().add(coordinate_text_item_panel);
		return hbox;
	}

}
