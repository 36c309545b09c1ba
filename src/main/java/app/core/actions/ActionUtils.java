package app.core.actions;

import app.core.MainJavaFXApp;
import app.core.config.ActionDefaults;
import app.core.actions.base.ActionBase;
import app.core.base.action.ActionDefinition;
import app.core.base.action.ToggleAction;
import app.core.display.rows.ActionRowFactory;
import app.core.editor.NumberListener;
import app.core.editor.StaticField;
import app.core.editor.TagEditor;
import app.core.editor.TagInput;
import app.core.editor.TextListener;
import app.core.editor.TextSink;
import app.core.editor.ValueField;
import app.core.filter.ActionFilter;
import app.core.logging.Logger;
import app.core.launcher.ActionContext2;
import app.core.model.ActionHelper;
import app.core.launcher.ChoiceOption;
import app.core.theme.HueColors;
import app.core.utilities.Pref;
import app.desktop.ColorUtils;
import app.desktop.EventBusHolder;
import app.desktop.JsonAccess;
import app.desktop.StreamLogger;
import app.desktop.StringUtils;
import app.desktop.TrayManager;
import app.desktop.VariableResolver;
import app.action.Action;
import app.engine.status.SystemStatus;
import app.upgrade.UpgradeRequest;
import app.extras.editor.TimerControlStage;
import app.extras.editor.TimerSetupStage;
import app.extras.timers.TimerControlAction;
import app.extras.timers.TimerSetupAction;
import app.frames.Messages;
import app.integrations.calibration.HueCalibrationStage;
import app.integrations.calibration.ResetCalibrationAction;
import app.integrations.hue.layout.action.HueFileAction;
import app.integrations.hue.layout.rows.HueNoticeAction;
import app.integrations.hue.layout.rows.HueRowAction;
import app.integrations.streaming.action.IfStatementReference;
import app.integrations.streaming.action.ValueReferenceAction;
import app.integrations.twitch.action.TwitchAction;
import app.integrations.twitch.action.TwitchActionBase;
import app.integrations.twitch.action.TwitchChatAction;
import app.integrations.twitch.action.TwitchPollAction;
import app.modules.data.action.ComplexListFileAction;
import app.modules.data.action.DragAction;
import app.modules.data.action.ReadFileAction;
import app.modules.data.action.RowOperationAction;
import app.modules.data.action.ZipOperation10Action;
import app.modules.data.action.ZipOperationAction;
import app.modules.flow.AudioFileAction;
import app.modules.flow.CopyFileAction;
import app.modules.flow.DescriptionAction;
import app.modules.flow.DescriptionEntry;
import app.modules.image.action.ImageClickAction;
import app.modules.image.action.ImageDragAction;
import app.modules.image.action.ImageFindAction;
import app.modules.image.action.ImageHoverAction;
import app.modules.image.action.ImageScrollAction;
import app.modules.image.editor.ImageClickStage;
import app.modules.image.editor.ImageDragStage;
import app.modules.image.editor.ImageFindStage;
import app.modules.image.editor.ImageHoverStage;
import app.modules.image.editor.ImageScrollStage;
import app.modules.keyboard.action.FocusAction;
import app.action.input.HoldKeyPressAction;
import app.modules.keyboard.action.KeyDownAction;
import app.modules.keyboard.action.KeyGroupEnd;
import app.modules.keyboard.action.KeyPressAction;
import app.modules.keyboard.action.KeyStateAction;
import app.modules.keyboard.action.group.KeyGroupStart;
import app.modules.keyboard.editor.FocusManipulationStage;
import app.modules.keyboard.editor.KeyDownStage;
import app.modules.keyboard.editor.KeyGroupBeginStage;
import app.modules.keyboard.editor.KeyGroupStage;
import app.modules.keyboard.editor.KeyInputStage;
import app.modules.keyboard.editor.OSXKeyDownStage;
import app.modules.lights.action.HueBrightnessAdjustmentAction;
import app.modules.lights.action.HueClickPointAction;
import app.modules.lights.action.HuePowerStateAction;
import app.modules.lights.action.HueStepValueAction;
import app.actions.ifstatement.ConditionBuilder;
import app.modules.logic.action.ElseCloseStatement;
import app.modules.logic.action.ElseOpenStatement;
import app.actions.ifstatement.EndIfStatement;
import app.actions.ifstatement.ExtendedIfStatement;
import app.modules.logic.action.IfStatement;
import app.actions.ifstatement.line.IfStatementLine;
import app.modules.logic.condition.ConditionAction;
import app.modules.logic.condition.SetVariableValueAction;
import app.modules.media.action.LoadImageAction;
import app.modules.media.action.LoadImageCollectionAction;
import app.modules.system.action.AppleScriptAction;
import app.modules.system.action.CreateFolderAction;
import app.modules.system.action.DeleteFileAction;
import app.modules.system.action.FileExecuteAction;
import app.modules.system.action.ForEachEnd;
import app.modules.system.action.ForEachStart;
import app.modules.system.action.GetAllOBSScenesAction;
import app.modules.system.action.GetAllOBSSourcesAction;
import app.modules.system.action.MacroAction;
import app.modules.system.action.ONNUTRunPythonScriptAction;
import app.modules.system.action.RepeatEnd;
import app.modules.system.action.RepeatStart;
import app.modules.system.action.TwitchAskQuestionAction;
import app.modules.tools.ClipboardAction;
import app.modules.tools.HueBatchScriptAction;
import app.weldedex.RunPowershellScriptAction;
import app.modules.tools.RunPowershellScriptStage;
import app.modules.values.action.AddValueAction;
import app.modules.values.action.CyclerAction;
import app.modules.values.action.MultiplyValueAction;
import app.modules.values.action.SetValueAction;
import app.modules.values.action.ToggleValueAction;
import app.modules.values.action.ValueOperation2Action;
import app.modules.values.action.ValueOperation3Action;
import app.modules.values.action.ValueOperationAction;
import app.plugins.PluginAction;
import app.plugins.PluginData;
import app.plugins.PluginEntry;
import app.plugins.PluginFlow;
import app.plugins.editor.PluginStage;
import app.services.flows.ElementQuery;
import app.services.flows.events.FileFlowEvent;
import app.services.values.ValueStore;
import app.gui.values.model.ElementFilter;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActionUtils {
	private String key = "key"; 
	private byte kind;
	private int version = 1;
	private int level = 0;
	private int index = 0;
	
	/**
	 * Every show*Later helper queues the dialog on the JavaFX thread, so it can be called from any
	 * thread. The title argument is not shown; the header is always the localised error title.
	 */
	public static void showLater(final String title, final String text) {
		Platform.runLater(new Runnable() {
            public void run() {
            	Alert alert = new Alert(AlertType.ERROR);
            	
            	alert.getDialogPane().getStylesheets().add("dialogs.css");
            	
            	alert.initStyle(StageStyle.UNDECORATED);

            	alert.setHeaderText(Messages.getString("General_msg_error_title"));
            	alert.setContentText(text);

            	// This blocks only the queued runnable, not the caller, because the caller
            	// returned after runLater.
            	alert.showAndWait();
            }
       });
	}
	
	public static void showTextLater(final String text){
		Platform.runLater(new Runnable() {
            public void run() {
            	Alert alert = new Alert(AlertType.INFORMATION);
            	alert.getDialogPane().getStylesheets().add("dialogs.css");
            	alert.initStyle(StageStyle.UNDECORATED);
            	alert.setHeaderText(null);
            	alert.setContentText(text);
            	// show() rather than showAndWait(), so several info dialogs can stack without
            	// waiting.
            	alert.show();
            }
       });
	}

	public static void showCardLater(final String title, final String text, final Image img, final String cardTitle, final String actionTitle, final String url){
		Platform.runLater(new Runnable() {
			public void run() {
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.getDialogPane().getStylesheets().add("dialogs.css");
				alert.setTitle(title);
				alert.setHeaderText(cardTitle);
				alert.setContentText(text);
				if(img != null) alert.setGraphic(new ImageView(img));
				alert.show();
			}
       });
	}

	public static void showPairLater(final String input, final String result) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.getDialogPane().getStylesheets().add("dialogs.css");
				alert.setHeaderText(input);
				alert.setContentText(result);
				alert.show();
			}
		});
	}

	/**
	 * Must be called on the JavaFX thread, because it builds and shows the alert directly and
	 * blocks until closed.
	 */
	public static void showErrorAlert(String msg) {
		Alert alert = new Alert(AlertType.ERROR);
		alert.getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.setHeaderText(Messages.getString("General_msg_error_title"));
		alert.setContentText(msg);
		// A minimum height of negative infinity lets the pane grow to fit long messages instead of
		// clipping them.
		alert.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);
		alert.showAndWait();	
	}

	public static boolean runScript(String source) {
		ScriptRunner script = new ScriptRunner(source);
		return script.run();
	}

	public static void showDialogLater(final String content) {
		Platform.runLater(new Runnable() {
            public void run() {
            	Alert alert = new Alert(AlertType.CONFIRMATION);
            	alert.getDialogPane().getStylesheets().add("dialogs.css");
            	alert.initStyle(StageStyle.UNDECORATED);

            	alert.setContentText(content);

            	alert.showAndWait();
            }
       });
	}

	
	public ActionUtils(int index, String key) {
		super();
		this.index = index;
		this.key = key;
	}
	
	public ActionUtils(byte kind, String key, int level) {
		super();
		this.kind = kind;
		this.key = key;
		this.level = level;
	}

	public ActionUtils(byte kind, String key) {
		super();
		this.kind = kind;
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	public byte getKind() {
		return kind;
	}

	public int getLevel() {
		return level;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Pipe-separated in the order key|kind|version|level|index, for example "k|2|1|0|5".
	 * fromString reads the same field positions.
	 */
	@Override
	public String toString() {
		return key + "|" + kind + "|" + version + "|" + level + "|" + index;
	}
	
	/**
	 * The version field is parsed but not kept; every new instance has version 1.
	 */
	public static ActionUtils fromString(String s) {
		String[] parts = s.split("\\|");
		
		String key = parts[0];
		int kind = Integer.parseInt(parts[1]);
		int version = Integer.parseInt(parts[2]);
		int level = Integer.parseInt(parts[3]);
		
		if(parts.length > 4 && TrayManager.isMac()) {
			int index = Integer.parseInt(parts[4]);
			ActionUtils code = new ActionUtils(index, key);
			code.kind = (byte)kind;
			code.level = level;
			return code;
		}else {
			ActionUtils code = new ActionUtils((byte)kind, key, level);
			if(parts.length > 4) code.index = Integer.parseInt(parts[4]);
			return code;
		}
	}
	
	/**
	 * Unpacks a positional parameter array. 0–3 are id, name, title and description, 4 is order, 5
	 * is category, 6–7 are colours, and 8 is indent. The optional tail is 9 enabled, 10 type, 11
	 * data, 12 notes, 13 app version and 14 guide URL. A shorter array simply skips the tail. Each
	 * slot may hold either parsed objects or raw JSON.
	 */
	public static void applyActionFields(PluginAction base, Object[] params, ArrayList<Pair<String, Object>> block) {
		
		base.setId((String)params[0]);
		base.setName((String)params[1]);
		base.setTitle((String)params[2]);
		base.setDescription((String)params[3]);
		base.setOrderNr((int)params[4]);
		// Category may arrive as JSONObject.NULL from parsed JSON; that counts as absent.
		if(params[5] != null && !JSONObject.NULL.equals(params[5])) base.setCategory((String) params[5]);
		// Colours may be a Color already or a packed RGB int, for example 0xFF0000 for red.
		if(params[6] instanceof Color) {
			base.setFillColor((Color)params[6]);
		}else {
			base.setFillColor(new Color((int)params[6]));
		}
		
		if(params[7] instanceof Color) {
			base.setStrokeColor((Color)params[7]);
		}else {
			base.setStrokeColor(new Color((int)params[7]));
		}
		
		base.setIndentLevel((int)params[8]);
		
		if(params.length > 9) {
			if(params[9] != null) base.setEnabled((boolean)params[9]);
		}
		
		if(params.length > 10) {
			if(params[10] != null) base.setType((String)params[10]);
		}
		
		if(params.length > 11) {
			if(params[11] instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray)params[11];
				ArrayList<PluginData> data = new ArrayList<PluginData>();
				
				for(int i = 0; i < jsonArray.length(); i++) {
					// Null JSON entries are skipped. Entries PluginData cannot parse are logged
					// and dropped, so the list may be shorter than the array.
					if(!jsonArray.isNull(i)) {
						PluginData param;
						
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if(jsonObject != null) {
							param = PluginData.parse(jsonObject);
							if(param != null) {
								data.add(param);
							}else {
								Logger.getInstance().warning("Actions", "Could not load plug-in actions data from string: " + jsonObject.toString());
							}
						}else {
							Logger.getInstance().warning("Actions", "Plug-in data entry exists but seems to be null.");
						}
						
					}
				}
				
				base.setParams(data);
				
			}else {
				if(params[11] != null) base.setParams((ArrayList<PluginData>) params[11]);
			}
		}
		
		if(params.length > 12) {
			if(params[12] instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray)params[12];
				ArrayList<PluginEntry> entries = new ArrayList<PluginEntry>();

				for(int i = 0; i < jsonArray.length(); i++) {
					if(!jsonArray.isNull(i)) {
						entries.add(PluginEntry.parse(jsonArray.getJSONObject(i)));
					}
				}

				base.setNotes(entries);

			}else {
				if(params[12] != null) base.setNotes((ArrayList<PluginEntry>) params[12]);	
			}
		}
		
		if(params.length > 13){
			if(params[13] != null) base.setAppVersion((String)params[13]);
		}
		
		if(params.length > 14){
			if(params[14] != null) base.setGuideUrl((String)params[14]);
		}
		
		// The on-hold format is read only when the action supports on-hold; the other block keys
		// are read whenever the block is non-empty.
		if(base.isOnHoldEnabled()) {
			String onholdFormat = (String) StringUtils.getValue("onholdFormat", block);
			if(onholdFormat != null) {
				base.setOnholdFormat(onholdFormat);
			}
		}
		
		if(block != null && block.size() > 0) {
			String multiLineFormat = (String) StringUtils.getValue("formatMultiline", block);
			if(multiLineFormat != null) {
				base.setMultilineFormat(multiLineFormat);
			}
			
			String linesAction = (String) StringUtils.getValue("linesActionJsonArray", block);
			if(linesAction != null) {
				base.setLinesActionJsonArray(linesAction);
			}
			
			String linesOnhold = (String) StringUtils.getValue("linesOnholdJsonArray", block);
			if(linesOnhold != null) {
				base.setLinesOnholdJsonArray(linesOnhold);
			}
		}
	}
	
	/**
	 * Positional like applyActionFields: 0 id, 1 name, 2 order, 3 description, 4 guide URL, 5
	 * notes, 6 link tag, then optional 7 FAQs and 8 app version.
	 */
	public static void applyFlowFields(PluginFlow base, Object[] params) {

		base.setId((String)params[0]);
		base.setName((String)params[1]);
		base.setOrderNr((int)params[2]);
		base.setDescription((String)params[3]);
		base.setGuideUrl((String)params[4]);
		
		if(params[5] instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray)params[5];
			ArrayList<String> notes = new ArrayList<String>();

			for(int i = 0; i < jsonArray.length(); i++) {
				if(!jsonArray.isNull(i)) {
					notes.add(jsonArray.getString(i));
				}
			}

			base.setNotes(notes);

		}else {
			// A plain string in the notes slot is treated as no notes and becomes an empty list.
			if(params[5] instanceof String) {
				base.setNotes(new ArrayList<String>());
			}else {
				base.setNotes((ArrayList<String>) params[5]);
			}
		}
		
		base.setLinkTag((String)params[6]);
		
		if(params.length > 7){
			base.setFaqs((JSONArray)params[7]);
		}
		
		if(params.length > 8){
			base.setAppVersion((String)params[8]);
		}

	}
	
	/**
	 * Creates the action through its public no-argument constructor. Any reflection or cast
	 * failure is logged, and null is returned instead of throwing, so callers must check for null.
	 */
	public static ActionBase createAction(ActionDefinition action, Object[] params) {
		
		try {
			Constructor cnstr = action.getActionClass().getConstructor();
			ActionBase baseAction = (ActionBase) cnstr.newInstance();
			
			if(params != null && params.length > 0) {
				if(baseAction instanceof PluginAction) {
					applyActionFields((PluginAction) baseAction, params, action.getExtraParams());
				}else {
					// For a clipboard action, the first parameter is its mode.
					if(baseAction instanceof ClipboardAction) {
						((ClipboardAction)baseAction).setMode((int)params[0]);
					}
				}
			}
			
			return baseAction;
		} catch (Exception e) {
			Logger.getInstance().error("Actions", "Could not add action: " + e.getLocalizedMessage());
		}
		
		return null;
	}
	
	/**
	 * Wraps one action's row in a transparent HBox. An action with no child nodes gets its own
	 * pane. A container followed by a row-type action gets a 40px blank gap above it; a container
	 * followed by anything else gets a themed spacer. A ToggleAction shows only its spacer,
	 * negated or not, and never its content row.
	 */
	public static HBox buildActionRow(ActionBase action, ActionBase nextAction, ActionFilter filter) {
		ActionRowFactory themeManager = HueColors.getTheme(Pref.getInstance().getTheme());

		HBox basePane = new HBox();
		basePane.setStyle("-fx-background-color: transparent;-fx-background-insets: 0 0 0 0;-fx-border-style: none, none, none, none;-fx-table-cell-border-color: #0000FF;-fx-background-insets: 0;-fx-padding: 0;");

		ArrayList<Node> nodes = action.getChildren(filter);

		String baseColor;
		String strokeColor;
						
		if(nodes == null){
			
			Pane node = action.createPane(0, 0, 0, 0, 0, null, 0);
			basePane.getChildren().add(node);
		}else{
			// A colour index param takes priority, so the theme palette overrides the action's
			// stored colours.
			if(action.hasParam("kColorIndex")) {
				baseColor = ColorUtils.toHex(HueColors.themeColors.getBaseColor((int)action.getParam("kColorIndex")));
				strokeColor = ColorUtils.toHex(HueColors.themeColors.getAccentColor((int)action.getParam("kColorIndex")));
			}else {
				baseColor = ColorUtils.toHex(action.getFillColor());
				strokeColor = ColorUtils.toHex(action.getStrokeColor());
			}
			
			
			HBox contentRow = themeManager.createRow(action, baseColor, strokeColor, null, filter);

			if(action.isContainer() && nextAction != null) {
				if(nextAction instanceof HueRowAction || nextAction instanceof ConditionAction || nextAction instanceof DescriptionEntry 
						|| nextAction instanceof HueNoticeAction) {
					VBox nodeHolder = new VBox();
					
					HBox hSpacer = new HBox();
					nodeHolder.getChildren().add(hSpacer);
					VBox.setMargin(hSpacer, new Insets(0,0,40,0));
					
					HBox container = new HBox();
					container.getChildren().addAll(contentRow);
					nodeHolder.getChildren().add(container);
					
					basePane.getChildren().addAll(nodeHolder);
				}else {
					VBox nodeHolder = new VBox();
					HBox hSpacer = themeManager.createSpacer(baseColor, strokeColor, false);
					nodeHolder.getChildren().add(hSpacer);
					
					HBox container = new HBox();
					container.getChildren().addAll(contentRow);
					nodeHolder.getChildren().add(container);
					
					basePane.getChildren().addAll(nodeHolder);
				}
			}else {
				if(action instanceof ToggleAction) {
					VBox nodeHolder = new VBox();
					HBox hSpacer = themeManager.createSpacer(baseColor, strokeColor, action.isNegated());
					nodeHolder.getChildren().add(hSpacer);
					basePane.getChildren().addAll(nodeHolder);
				}else {
					basePane.getChildren().addAll(contentRow);
				}			
			}		
		}

		return basePane;
	}
	
	/**
	 * Joins the visible text of a pane's direct children, each prefixed by a space. If nothing
	 * readable is found, it falls back to " " plus the action title. The node must be a Pane when
	 * non-null.
	 */
	public static String describeNodes(Node node, ActionBase action) {
		String descr = "";
		
		if(node != null) {
			for(Node n : ((Pane)node).getChildren()) {
				descr += " " + nodeText(n);
			}
		}
		
		if(descr.isBlank()) descr = " " + action.getTitle();
		
		return descr;
	}
	
	/**
	 * Returns trimmed text for the known editor controls and recurses into StackPanes. Unknown
	 * node types give "".
	 */
	private static String nodeText(Node n) {
		String text = "";
		if(n instanceof Label) {
			text = ((Label) n).getText().trim();
		}else {
			if(n instanceof ComboBox) {
				Object value = ((ComboBox) n).getValue();
				if(value instanceof String) 
					text = ((String)value).trim();
				else {
					if(value instanceof ChoiceOption) {
						text = ((ChoiceOption)value).getLabel().trim();
					}
				}

			}else {
				if(n instanceof TextSink) {
					text = ((TextSink)n).getText().trim();
				}else {
					if(n instanceof TagEditor) {
						text = ((TagEditor)n).getText2().trim();
					}else {
						if(n instanceof ValueField) {
							text = ((ValueField)n).getTextField().getText().trim();
						}else {
							if(n instanceof TextListener) {
								text = ((TextListener)n).getTextField().getText().trim();
							}else {
								if(n instanceof NumberListener) {
									text = ((NumberListener)n).getTextField().getText().trim();
								}else {
									if(n instanceof StaticField) {
										// Read through the class, not the instance.
										text = StaticField.getTextField().getText().trim();
									}else {
										if(n instanceof TagInput) {
											text = ((TagInput)n).getInput().getText().trim();
										}else {
											if(n instanceof StackPane) {
												String localText = "";
												
												for(Node subNode : ((StackPane)n).getChildren()) {
													localText += nodeText(subNode).trim() + " ";
												}
												
												text = localText.trim();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return text;
	}
	
	// Computes the nesting levels shown beside each action row.
	public static ArrayList<JsonAccess> buildRowLayouts(ArrayList<ActionBase> actions){
		ArrayList<JsonAccess> themes = new ArrayList<JsonAccess>();
		
		for(ActionBase action : actions) {
			themes.add(new JsonAccess());
		}
		
		int insideIf = 0;
		
		ArrayList<Integer> nestedLevels = new ArrayList<Integer>();
		
		for(int i=0; i<actions.size(); i++) {

			if(actions.get(i) instanceof IfStatement) {
				themes.get(i);

				themes.get(i).setNumbers(nestedLevels);

				insideIf++;

				if(actions.get(i).isNegated()) {
					nestedLevels.add(-1);
				}else {
					nestedLevels.add(0);
				}

				themes.get(i);
			}else {
				if(actions.get(i) instanceof ExtendedIfStatement) {
					themes.get(i);

					themes.get(i).setNumbers(nestedLevels);

					insideIf++;

					if(actions.get(i).isNegated()) {
						nestedLevels.add(-1);
					}else {
						nestedLevels.add(0);
					}

					themes.get(i);
				}else {
					if(actions.get(i) instanceof ForEachStart) {
						themes.get(i);

						themes.get(i).setNumbers(nestedLevels);

						insideIf++;

						if(actions.get(i).isNegated()) {
							nestedLevels.add(-1);
						}else {
							nestedLevels.add(6);
						}

						themes.get(i);
					}else {
						if(actions.get(i) instanceof EndIfStatement) {
							insideIf--;

							themes.get(i);

							themes.get(i);

							removeLast(nestedLevels);

							themes.get(i).setNumbers(nestedLevels);
						}else {
							if(actions.get(i) instanceof ForEachEnd) {
								insideIf--;

								themes.get(i);

								themes.get(i);

								removeLast(nestedLevels);

								themes.get(i).setNumbers(nestedLevels);
							}else {
								// Acts as a middle branch. It closes the current level and opens a
								// new one, so the depth counter and stack size end where they
								// began.
								if(actions.get(i) instanceof ConditionBuilder) {
									if(insideIf == 0) {
										themes.get(i);
									}

									insideIf--;

									themes.get(i);

									removeLast(nestedLevels);

									themes.get(i).setNumbers(nestedLevels);

									if(actions.get(i).isNegated()) {
										nestedLevels.add(-1);
									}else {
										nestedLevels.add(0);
									}

									insideIf++;

									themes.get(i);
								}else {
									if(actions.get(i) instanceof ElseOpenStatement) {
										themes.get(i);

										themes.get(i).setNumbers(nestedLevels);

										insideIf++;

										if(actions.get(i).isNegated()) {
											nestedLevels.add(-1);
										}else {
											nestedLevels.add(0);
										}

										themes.get(i);
									}else {
										if(actions.get(i) instanceof RepeatStart) {
											themes.get(i);

											themes.get(i).setNumbers(nestedLevels);

											insideIf++;

											if(actions.get(i).isNegated()) {
												nestedLevels.add(-1);
											}else {
												nestedLevels.add((int)actions.get(i).getParam("kColorIndex"));
											}

											themes.get(i);
										}else {
											if(actions.get(i) instanceof ElseCloseStatement) {
												insideIf--;

												themes.get(i);

												themes.get(i);

												removeLast(nestedLevels);

												themes.get(i).setNumbers(nestedLevels);
											}else {
												if(actions.get(i) instanceof RepeatEnd) {
													insideIf--;

													themes.get(i);

													themes.get(i);

													removeLast(nestedLevels);

													themes.get(i).setNumbers(nestedLevels);
												}else {
													if(actions.get(i) instanceof RepeatEnd) {
														insideIf--;

														themes.get(i);

														themes.get(i);

														removeLast(nestedLevels);

														themes.get(i).setNumbers(nestedLevels);
													}else {
														if(actions.get(i) instanceof HoldKeyPressAction) {
															themes.get(i);

															themes.get(i).setNumbers(nestedLevels);

															insideIf++;

															if(actions.get(i).isNegated()) {
																nestedLevels.add(-1);
															}else {
																nestedLevels.add(4);
															}

															themes.get(i);

															if(hasKeyGroupEnd(((HoldKeyPressAction)actions.get(i)).getKeyId(), actions)) {
																themes.get(i);
															}else {
																themes.get(i);
															}

														}else {
															if(actions.get(i) instanceof KeyGroupStart) {
																themes.get(i);

																themes.get(i).setNumbers(nestedLevels);

																insideIf++;

																if(actions.get(i).isNegated()) {
																	nestedLevels.add(-1);
																}else {
																	nestedLevels.add(4);
																}

																themes.get(i);

																if(hasKeyGroupEnd(((KeyGroupStart)actions.get(i)).getGroupId(), actions)) {
																	themes.get(i);
																}else {
																	themes.get(i);
																}

															}else {
																if(actions.get(i) instanceof KeyGroupEnd) {
																	insideIf--;

																	themes.get(i);

																	themes.get(i);

																	removeLast(nestedLevels);

																	themes.get(i).setNumbers(nestedLevels);
																}else {
																	// A description row directly before a container only
																	// pops a level. It does not record numbers, so its
																	// JsonAccess keeps its default.
																	if(actions.get(i) instanceof DescriptionAction && actions.size() > i+1 && actions.get(i+1).isContainer()) {
																		insideIf--;

																		themes.get(i);

																		themes.get(i);

																		removeLast(nestedLevels);
																	}else {
																		// Containers reset the depth counter outright rather
																		// than counting it. Plain row types (condition, hue
																		// row, description entry, notice) close the level
																		// without reopening one. Every other container
																		// reopens exactly one level.
																		if(actions.get(i).isContainer()) {
																			removeLast(nestedLevels);

																			insideIf = 0;

																			themes.get(i);

																			if(!(actions.get(i) instanceof ConditionAction) && !(actions.get(i) instanceof HueRowAction) 
																					&& !(actions.get(i) instanceof DescriptionEntry) && !(actions.get(i) instanceof HueNoticeAction)) {
																				insideIf = 1;

																				themes.get(i);

																				if(actions.get(i).isNegated()) {
																					nestedLevels.add(-1);
																				}else {
																					nestedLevels.add(0);
																				}
																			}

																		}else {
																			themes.get(i);

																			themes.get(i).setNumbers(nestedLevels);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	
		// Leftover depth means openers without closers. The loop only visits the first
		// unmatched-count IfStatements; it changes no values.
		if(insideIf > 0) {
			for(int i=0; i<themes.size(); i++) {
				if(actions.get(i) instanceof IfStatement) {
					themes.get(i);
					insideIf--;
					
					if(insideIf == 0) {
						break;
					}
				}
			}
		}
		
		return themes;
		
	}
	
	/**
	 * Popping an empty stack is a no-op, so stray closers never throw.
	 */
	private static void removeLast(ArrayList<Integer> levels) {
		if(levels.size() > 0) levels.remove(levels.size() -1);
	}
	
	
	/**
	 * Matches on key id, ignoring case, anywhere in the list, not only after the start action.
	 */
	private static boolean hasKeyGroupEnd(String keyId, ArrayList<ActionBase> actions) {
		for(ActionBase action : actions) {
			if(action instanceof KeyGroupEnd && ((KeyGroupEnd)action).getKeyId().equalsIgnoreCase(keyId)) return true;
		}
		return false;
	}
	
	// Copies the indent level of each block start onto the end that closes it at the same depth.
	public static void syncPairedValues(ArrayList<ActionBase> values) {
		for(int i=0; i<values.size(); i++) {
			if(values.get(i) instanceof IfStatement || values.get(i) instanceof ExtendedIfStatement || values.get(i) instanceof ForEachStart 
					|| values.get(i) instanceof ElseOpenStatement || values.get(i) instanceof RepeatStart || values.get(i) instanceof KeyGroupStart
					|| values.get(i) instanceof HoldKeyPressAction) {
				boolean foundTarget = false;
				int insideIf = 0;
				int targetDepth = 0;
				Class<?> targetClass = null;

				for(int j=0; j<values.size(); j++) {
					if(j == i) {
						foundTarget = true;
						targetClass = EndIfStatement.class;
						// Depth is taken before the opener's own increment, so the closer matches
						// once the counter drops back to this value after its decrement.
						targetDepth = insideIf;
						if(values.get(j) instanceof ForEachStart) targetClass = ForEachEnd.class;
						if(values.get(j) instanceof ElseOpenStatement) targetClass = ElseCloseStatement.class;
						if(values.get(j) instanceof RepeatStart) targetClass = RepeatEnd.class;
						if(values.get(j) instanceof HoldKeyPressAction) targetClass = KeyGroupEnd.class;
						if(values.get(j) instanceof KeyGroupStart) targetClass = KeyGroupEnd.class;
					}

					if(values.get(j) instanceof IfStatement) {
						insideIf++;
					}else {
						if(values.get(j) instanceof ExtendedIfStatement) {
							insideIf++;
						}else {
							if(values.get(j) instanceof ForEachStart) {
								insideIf++;
							}else {
								if(values.get(j) instanceof ElseOpenStatement) {
									insideIf++;
								}else {
									if(values.get(j) instanceof RepeatStart) {
										insideIf++;
									}else {
										if(values.get(j) instanceof HoldKeyPressAction) {
											insideIf++;
										}else {
											if(values.get(j) instanceof KeyGroupStart) {
												insideIf++;
											}else {
												if(values.get(j) instanceof EndIfStatement) {
													insideIf--;
												}else {
													if(values.get(j) instanceof ForEachEnd) {
														insideIf--;
													}else {
														if(values.get(j) instanceof ElseCloseStatement) {
															insideIf--;
														}else {
															if(values.get(j) instanceof RepeatEnd){
																insideIf--;
															}else {
																if(values.get(j) instanceof KeyGroupEnd){
																	insideIf--;
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

					// The check runs after this element's depth update. Example: with If(0) and
					// If(1), End(back to 1), End(back to 0), the outer If at depth 0 pairs with
					// the second End.
					if(foundTarget && values.get(j).getClass() == targetClass && insideIf == targetDepth) {
						if(values.get(j).getIndentLevel() != values.get(i).getIndentLevel()) {
							values.get(j).setIndentLevel(values.get(i).getIndentLevel());
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Opens the matching editor stage, owned by the parent, for actions that report having one.
	 * The order of the checks matters where classes overlap, because the first match wins.
	 */
	public static void openEditor(ActionBase action, Stage parentStage) {
		if(!action.hasEditor()) return;

		Stage stage = null;

		if(action instanceof RunPowershellScriptAction) {
			stage = new RunPowershellScriptStage(parentStage, null);
		}else {

			if(action instanceof KeyPressAction) {
				stage = new KeyInputStage(parentStage, null);
				((KeyInputStage)stage).setAction(action);
			}else {
				if(action instanceof TimerSetupAction) {
					stage = new TimerSetupStage(parentStage, null);
					((TimerSetupStage)stage).setAction((TimerSetupAction)action);
				}else {
					if(action instanceof TimerControlAction) {
						stage = new TimerControlStage(parentStage, null);
						((TimerControlStage)stage).setAction((TimerControlAction)action);
					}else {
						if(action instanceof ImageFindAction) {
							stage = new ImageFindStage(parentStage, null);
							((ImageFindStage)stage).setAction(action);
						}else {
							if(action instanceof ImageClickAction) {
								stage = new ImageClickStage(parentStage, null);
								((ImageClickStage)stage).setAction(action);
							}else {
								if(action instanceof ImageScrollAction) {
									stage = new ImageScrollStage(parentStage, null);
									((ImageScrollStage)stage).setAction(action);
								}else {
									if(action instanceof ImageHoverAction) {
										stage = new ImageHoverStage(parentStage, null);
										((ImageHoverStage)stage).setAction(action);
									}else {
										if(action instanceof ImageDragAction) {
											stage = new ImageDragStage(parentStage, null);
											((ImageDragStage)stage).setAction(action);
										}else {
											if(action instanceof ResetCalibrationAction) {
												stage = new HueCalibrationStage(parentStage, null);
												((HueCalibrationStage)stage).setAction(action);
											}else {
												if(action instanceof FocusAction) {
													stage = new FocusManipulationStage(parentStage, null);
													((FocusManipulationStage)stage).setAction(action);
												}else {
													if(action instanceof PluginAction) {
														stage = new PluginStage(parentStage, new Object[] {action});
														((PluginStage)stage).setAction(action);
													}else {
														if(action instanceof HoldKeyPressAction) {
															stage = new KeyGroupStage(parentStage, new Object[] {action});
															((KeyGroupStage)stage).setAction(action);
														}else {
															if(action instanceof KeyGroupStart) {
																stage = new KeyGroupBeginStage(parentStage, new Object[] {action});
																((KeyGroupBeginStage)stage).setAction(action);
															}else {
																if(action instanceof KeyDownAction) {
																	// Key-down editing uses a separate stage on macOS.
																	if(TrayManager.isMac()) {
																		stage = new OSXKeyDownStage(parentStage, new Object[] {action});
																		((OSXKeyDownStage)stage).setAction(action);
																	}else {
																		stage = new KeyDownStage(parentStage, new Object[] {action});
																		((KeyDownStage)stage).setAction(action);
																	}

																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}

		stage.initOwner(parentStage);
		stage.show();
	}
	
	/**
	 * Maps a stored blend-mode id to its option. Ids 24, 25 and any unknown value fall back to 2,
	 * "Normal".
	 */
	public static ChoiceOption blendModeFor(int mode) {
		switch(mode) {
			case 1: return new ChoiceOption(1, "Passthrough");
			case 2: return new ChoiceOption(2, "Normal");
			case 3: return new ChoiceOption(3, "Dissolve");
			case 4: return new ChoiceOption(4, "Darken");
			case 5: return new ChoiceOption(5, "Multiply");
			case 6: return new ChoiceOption(6, "Color Burn");
			case 7: return new ChoiceOption(7, "Linear Burn");
			case 8: return new ChoiceOption(8, "Lighten");
			case 9: return new ChoiceOption(9, "Screen");
			case 10: return new ChoiceOption(10, "Color Dodge");
			case 11: return new ChoiceOption(11, "Linear Dodge");
			case 12: return new ChoiceOption(12, "Overlay");
			case 13: return new ChoiceOption(13, "Soft Light");
			case 14: return new ChoiceOption(14, "Hard Light");
			case 15: return new ChoiceOption(15, "Vivid Light");
			case 16: return new ChoiceOption(16, "Linear Light");
			case 17: return new ChoiceOption(17, "Pin Light");
			case 18: return new ChoiceOption(18, "Difference");
			case 19: return new ChoiceOption(19, "Exclusion");
			case 20: return new ChoiceOption(20, "Hue");
			case 21: return new ChoiceOption(21, "Saturation");
			case 22: return new ChoiceOption(22, "Color Blend");
			case 23: return new ChoiceOption(23, "Luminosity");
			case 26: return new ChoiceOption(26, "Hard Mix");
			case 27: return new ChoiceOption(27, "Lighter Color");
			case 28: return new ChoiceOption(28, "Darker Color");
		}
		
		return new ChoiceOption(2, "Normal");
	}
	
	/**
	 * Builds a script for the host application's scripting engine. The opacity is inserted as a
	 * raw number, with no range check here.
	 */
	public static String opacityScript(int opacity) {
		return "var docRef = app.activeDocument;" + 
				"docRef.activeLayer.opacity = " + opacity +";" + 
				"docRef = null;";
	}
	
	public static String fillOpacityScript(int opacity) {
		return "var docRef = app.activeDocument;" + 
				"docRef.activeLayer.fillOpacity = " + opacity +";" + 
				"docRef = null;";
	}
	
	/**
	 * The event id is spliced inside single quotes, so an id that contains a quote changes the
	 * script. The script's last expression, 'subSuccess', is its result.
	 */
	public static String eventSubscribeScript(String eventId) {
		return "var idNS = stringIDToTypeID( 'networkEventSubscribe' );" + 
				"var desc1 = new ActionDescriptor();" + 
				"desc1.putClass( stringIDToTypeID( 'eventIDAttr' ), stringIDToTypeID( '" + eventId + "' ) );" + 
				"executeAction( idNS, desc1, DialogModes.NO );" +  
				"'subSuccess" + "'";
	}
	
	/**
	 * Results are "toolSet", a carriage return (char 13), then SUCCESS or ERROR, so callers can
	 * split on \r.
	 */
	public static String selectToolScript(String toolName) {
		String scriptString = "";
		
		scriptString += "try {";
		scriptString += " var actionId = charIDToTypeID( 'slct' );";
		scriptString += " var actionInfo = new ActionDescriptor();";
		scriptString += " var id94 = charIDToTypeID( 'null' );";
		scriptString += " var selectedToolRef = new ActionReference();";
		scriptString += " selectedToolRef.putClass( stringIDToTypeID( '" + toolName + "' ) );";
		scriptString += " actionInfo.putReference( id94, selectedToolRef );";
		scriptString += " executeAction( actionId, actionInfo, DialogModes.NO );";
		scriptString += " 'toolSet' + String.fromCharCode(13) + 'SUCCESS'; ";
		scriptString += "}";
		scriptString += "catch(e) {";
		scriptString += " 'toolSet' + String.fromCharCode(13) + 'ERROR';";
		scriptString += "}";
		
		return scriptString;
	}
	
	/**
	 * The diameter is truncated to an int pixel value, for example 12.9 becomes 12. On success the
	 * reply also echoes the diameter and the changed flag, separated by carriage returns.
	 */
	public static String brushSizeScript(double diameter, boolean changed) {
		String scriptString = "";
		
		scriptString += "try {";
		scriptString += " var desc1 = new ActionDescriptor();";
		scriptString += " var ref1 = new ActionReference();";
		scriptString += " ref1.putEnumerated(charIDToTypeID('Brsh'), charIDToTypeID('Ordn'), charIDToTypeID('Trgt'));";
		scriptString += " desc1.putReference(charIDToTypeID('null'), ref1);";
		scriptString += " var desc2 = new ActionDescriptor();";
		scriptString += " desc2.putUnitDouble(stringIDToTypeID(\"masterDiameter\"), charIDToTypeID('#Pxl'), " + (int)diameter + ");";
		scriptString += " desc1.putObject(charIDToTypeID('T   '), charIDToTypeID('Brsh'), desc2);";
		scriptString += " executeAction(charIDToTypeID('setd'), desc1, DialogModes.NO);";
		scriptString += " 'brushSizeSet' + String.fromCharCode(13) + 'SUCCESS' + String.fromCharCode(13) + '" + (int)diameter + "' + String.fromCharCode(13) + '" + changed + "' ; ";
		scriptString += "}";
		scriptString += "catch(e) {";
		scriptString += " 'brushSizeSet' + String.fromCharCode(13) + 'ERROR';";
		scriptString += "}";
		
		return scriptString;
	}
	
	/**
	 * Reads the current diameter first and writes it back with the new hardness, so setting
	 * hardness does not reset the brush size.
	 */
	public static String brushHardnessScript(int hardness, boolean changed) {
		String scriptString = "";
		
		scriptString += "try {";
		scriptString += " var brsh = {};";
		scriptString += " var ref = new ActionReference();";
		scriptString += " ref.putEnumerated(charIDToTypeID('capp'), charIDToTypeID('Ordn'), charIDToTypeID('Trgt'));";
		scriptString += " var currentBrush = executeActionGet(ref).getObjectValue(stringIDToTypeID('currentToolOptions')).getObjectValue(charIDToTypeID('Brsh'));";
		scriptString += " brsh.diameter = currentBrush.getDouble(charIDToTypeID('Dmtr'));";
		scriptString += " var desc1 = new ActionDescriptor();";
		scriptString += " var ref1 = new ActionReference();";
		scriptString += " ref1.putEnumerated(charIDToTypeID('Brsh'), charIDToTypeID('Ordn'), charIDToTypeID('Trgt'));";
		scriptString += " desc1.putReference(charIDToTypeID('null'), ref1);";
		scriptString += " var desc2 = new ActionDescriptor();";
		scriptString += " desc2.putDouble(stringIDToTypeID('diameter'),  brsh.diameter);";
		scriptString += " desc2.putDouble(stringIDToTypeID('hardness'),  " + hardness + ");";
		scriptString += " desc1.putObject(charIDToTypeID('T   '), charIDToTypeID('Brsh'), desc2);";
		scriptString += " executeAction(charIDToTypeID('setd'), desc1, DialogModes.NO);";
		scriptString += " 'brushHardnessSet' + String.fromCharCode(13) + 'SUCCESS' + String.fromCharCode(13) + '" + hardness + "'+ String.fromCharCode(13) + '" + changed + "' ; ";
		scriptString += "}";
		scriptString += "catch(e) {";
		scriptString += " 'brushHardnessSet' + String.fromCharCode(13) + 'ERROR';";
		scriptString += "}";
		
		return scriptString;
	}
	
	/**
	 * Reply is "brushInfo" followed by diameter, hardness, angle, roundness and spacing, all
	 * separated by carriage returns.
	 */
	public static String brushInfoScript() {
		String scriptString = "";
		
		scriptString += "var brsh = {};";
		scriptString += "var ref = new ActionReference();";
		scriptString += "ref.putEnumerated(charIDToTypeID('capp'), charIDToTypeID('Ordn'), charIDToTypeID('Trgt'));";
		scriptString += "var currentBrush = executeActionGet(ref).getObjectValue(stringIDToTypeID('currentToolOptions')).getObjectValue(charIDToTypeID('Brsh'));";
		scriptString += "brsh.diameter = currentBrush.getDouble(charIDToTypeID('Dmtr'));";
		scriptString += "brsh.hardness = currentBrush.getDouble(charIDToTypeID('Hrdn'));";
		scriptString += "brsh.angle = currentBrush.getDouble(charIDToTypeID('Angl'));";
		scriptString += "brsh.roundness = currentBrush.getDouble(charIDToTypeID('Rndn'));";
		scriptString += "brsh.spacing = currentBrush.getDouble(charIDToTypeID('Spcn'));";
		scriptString += " 'brushInfo' + String.fromCharCode(13) + brsh.diameter + String.fromCharCode(13) + brsh.hardness + String.fromCharCode(13) + brsh.angle + String.fromCharCode(13) + brsh.roundness + String.fromCharCode(13) + brsh.spacing ; ";
		
		return scriptString;
	}

	/**
	 * Tries the in-process engine only while fewer than 5 failures are counted; after that it goes
	 * straight to osascript.
	 */
	public static boolean runAppleScript(String script) {
		if(SystemStatus.getInstance().getCount() < 5) {
			boolean success = runWithScriptEngine(script);
			if(success) return true;
		}
		
		boolean success = runWithOsascript(script);
		if(success) return true;
		
		return false;
	}
	
	private static boolean runWithScriptEngine(String script) {
		try {
			ScriptEngineManager engineManager = new ScriptEngineManager();
			ScriptEngine engine = engineManager.getEngineByName("AppleScriptEngine");
			
			// A missing engine counts as a failure, which moves later calls toward osascript. An
			// eval error is not counted.
			if (engine == null) {
				SystemStatus.getInstance().markFailed();
				return false;
			}
			
			System.out.println("Apple Script: " + script);
			engine.eval(script);
			
			return true;
		} catch (Exception e) {
			System.out.println("Error running Apple Script: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns true as soon as the process starts; the script's own exit status is not awaited.
	 * Output and errors are drained by logger threads so the child cannot block on a full pipe.
	 */
	private static boolean runWithOsascript(String script) {
		Runtime rt = Runtime.getRuntime();
		String[] commands = {"osascript", "-e", script};
		
		try {
			Process process = rt.exec(commands);
			
			StreamLogger errLogger = new StreamLogger(process.getErrorStream(), "ERROR", "Apple Script");
			errLogger.start();
			
			StreamLogger sysLogger = new StreamLogger(process.getInputStream(), "LOG  ", "Apple Script");
			sysLogger.start();
			
			return true;
		} catch (IOException e) {
			return false;
		}
		
	}

	// Rebuilds the Explorer context menu entries for all stored file flows.
	private static void registerShellMenus() throws IOException, InterruptedException {
		new ProcessBuilder(
		      "reg", "delete",
		      "HKEY_CURRENT_USER\\Software\\Classes\\*\\shell\\TouchPortal",
		      "/f"
	    ).inheritIO().start().waitFor();
		
		new ProcessBuilder(
			"reg", "delete",
			"HKEY_CURRENT_USER\\Software\\Classes\\Directory\\shell\\TouchPortal",
			"/f"
		).inheritIO().start().waitFor();
	    
	    new ProcessBuilder(
			"reg", "delete",
			"HKEY_CURRENT_USER\\Software\\Classes\\TouchPortal\\shell",
			"/f"
		).inheritIO().start().waitFor();
	    
	    // Entry for Files
	    new ProcessBuilder(
	    	"reg", "add",
			"HKEY_CURRENT_USER\\Software\\Classes\\*\\shell\\TouchPortal",
			"/ve",
			"/t",
			"REG_SZ",
			"/d",
			"Touch Portal",
			"/f"
		).inheritIO().start().waitFor();
	    
	    new ProcessBuilder(
			"reg", "add",
			"HKEY_CURRENT_USER\\Software\\Classes\\*\\shell\\TouchPortal",
			"/v",
			"MUIVerb",
			"/t",
			"REG_SZ",
			"/d",
			"Touch Portal",
			"/f"
		).inheritIO().start().waitFor();
	    
	    new ProcessBuilder(
	    	"reg", "add",
	    	"HKEY_CURRENT_USER\\Software\\Classes\\*\\shell\\TouchPortal",
			"/v",
			"ExtendedSubCommandsKey",
			"/t",
			"REG_SZ",
			"/d",
			"TouchPortal",
			"/f"
		).inheritIO().start().waitFor();
	    
	    // Entry for Folders
	    new ProcessBuilder(
		    "reg", "add",
			"HKEY_CURRENT_USER\\Software\\Classes\\Directory\\shell\\TouchPortal",
			"/ve",
			"/t",
			"REG_SZ",
			"/d",
			"Touch Portal",
			"/f"
		).inheritIO().start().waitFor();
	    
	    new ProcessBuilder(
			"reg", "add",
			"HKEY_CURRENT_USER\\Software\\Classes\\Directory\\shell\\TouchPortal",
			"/v",
			"MUIVerb",
			"/t",
			"REG_SZ",
			"/d",
			"Touch Portal",
			"/f"
		).inheritIO().start().waitFor();
	    
	    new ProcessBuilder(
	    	"reg", "add",
	    	"HKEY_CURRENT_USER\\Software\\Classes\\Directory\\shell\\TouchPortal",
			"/v",
			"ExtendedSubCommandsKey",
			"/t",
			"REG_SZ",
			"/d",
			"TouchPortal",
			"/f"
		).inheritIO().start().waitFor();
	    
	    // Entry for Sub 1
	    new ProcessBuilder(
			"reg", "add",
			"HKEY_CURRENT_USER\\Software\\Classes\\TouchPortal\\shell",
			"/ve",
			"/t",
			"REG_SZ",
			"/d",
			"Touch Portal",
			"/f"
		).inheritIO().start().waitFor();
	    
	    // Get File Flows
	    JSONArray flows = loadFileFlows();
	    
	    for(int i=0; i<flows.length(); i++) {
	    	JSONObject flow = flows.getJSONObject(i);
	    	
	    	// Entries missing a title or id are skipped rather than breaking the rebuild.
	    	if(flow == null || !flow.has("title") || !flow.has("id")) continue;
	    	
	    	String title = flow.getString("title");
	    	String flowId = flow.getString("id");
	    	String action = "flow_" + flow.getString("id");
	    	
	    	// Sub 2
	    	new ProcessBuilder(
	    			"reg", "add",
	    			"HKEY_CURRENT_USER\\Software\\Classes\\TouchPortal\\shell\\" + flowId,
					"/ve",
					"/t",
					"REG_SZ",
					"/d",
					title,
					"/f"
				).inheritIO().start().waitFor();
	    	
	    	// Command
	    	String commandString = "\\\"%s\\\" \\\"" + action + "\\\" \\\"%%1\\\"";
	    	commandString = String.format(commandString, StringUtils.getExecutablePath());
	    	
	    	new ProcessBuilder(
	    			"reg", "add",
	    			"HKEY_CURRENT_USER\\Software\\Classes\\TouchPortal\\shell\\" + flowId + "\\command",
					"/ve",
					"/t",
					"REG_SZ",
					"/d",
					commandString,
					"/f"
				).inheritIO().start().waitFor();
	    }
	}
	
	/**
	 * Appends to the stored list without checking for duplicate ids. Returns 0 on success, or 11
	 * when the Windows registry update fails; the preference is saved either way.
	 */
	public static int addFileFlow(String path, ElementQuery entry) {
		JSONArray flowArray = loadFileFlows();
		
		JSONObject object = new JSONObject();
		object.put("id", entry.getId() + "");
		object.put("title", entry.getTitle());
		
		flowArray.put(object);
		
		Pref.getInstance().setFileFlows(flowArray.toString());
		
		if(TrayManager.isWindows()) {
			try {
				
				registerShellMenus();
				
			}catch(Exception e) {
				Logger.getInstance().error("System", "Could not update the File Flow in windows registry. Changes are not applied: " + e.getMessage());
				return 11;
			}
		}else {
			if(TrayManager.isMac()) {
				EventBusHolder.getBus().post(new FileFlowEvent("addFileFlow", path));
			}
		}
		
		return 0;
	}
	
	/**
	 * Ids match ignoring case. If several match, only the last one is removed.
	 */
	public static void removeFileFlow(String flowId) {
		JSONArray flows = loadFileFlows();
		int removeIndex = -1;
		
		for(int i=0; i<flows.length(); i++) {
			JSONObject flow = flows.getJSONObject(i);
			
			if(flow == null) continue;
			String id = flow.optString("id", "");
			
			if(id.equalsIgnoreCase(flowId)) {
				removeIndex = i;
			}
		}
		
		if(removeIndex >= 0) {
			flows.remove(removeIndex);
			
			Pref.getInstance().setFileFlows(flows.toString());
			
			if(TrayManager.isWindows()) {
				try {
					
					registerShellMenus();
					
				}catch(Exception e) {
					Logger.getInstance().error("System", "Could not update the File Flow in windows registry. Changes are not applied.");
					return;
				}
			}else {
				if(TrayManager.isMac()) {
					EventBusHolder.getBus().post(new FileFlowEvent("removeFileFlow", flowId));
				}
			}
		}
	}
	
	/**
	 * Empty or missing stored text yields an empty array. Malformed JSON throws from the JSONArray
	 * constructor.
	 */
	private static JSONArray loadFileFlows() {
		String flows = Pref.getInstance().getFileFlows();
		
		if(flows == null || flows.isBlank()) {
			return new JSONArray();
		}
		
		JSONArray flowArray = new JSONArray(flows);
		return flowArray;
	}
	
	public static boolean hasFileFlow(String id) {
		JSONArray flows = loadFileFlows();
		
		for(int i=0; i<flows.length(); i++) {
			JSONObject flow = flows.getJSONObject(i);
			
			if(flow == null) continue;
			String flowId = flow.optString("id", "");
			
			if(flowId.equalsIgnoreCase(id)) {
				return true;
			}
		}
		
		return false;
	}

	public static void sendAllFileFlows() {
		Logger.getInstance().info("Services", "Send all file flows to be set up as quick actions.");
		JSONArray flows = loadFileFlows();
		EventBusHolder.getBus().post(new FileFlowEvent("addAllFileFlows", flows));
	}

	public static UpgradeRequest createIconEditorUpgradePromo() {
		return new UpgradeRequest(601, -1, Messages.getString("IconEditorGraphicsUpgradeModel.buy_on_mobile_warning_title"), 
				Messages.getString("IconEditorGraphicsUpgradeModel.buy_on_mobile_warning_text"), "/resources/promo_page_icon_editor_gu.png", 
				MainJavaFXApp.baseUrl + "/faq.php?faqId=what-is-the-icon-editor-graphics-upgrade");
	}
	
	// Generates the documentation site; only runs where the source tree is present.
	public static void writeDocumentationSite() {
		boolean makeNewSite = true;
		
		File testFile = new File("C:\\Users\\builder\\Documents\\Company-Sample\\touch_portal_win\\PhonePCComm\\src\\TouchPortal.java");
		if(!testFile.exists()) makeNewSite = false;
		
		if(!makeNewSite) return;
		
		File docsDir = new File("C:\\Users\\builder\\Documents\\Company-Sample\\Website-docs-site-v2.example\\docs");
		
		File actionDir = new File(ActionDefaults.getAppDirectory() + File.separator + "docs" + File.separator);
		
		actionDir.mkdirs();
		
		ArrayList<Action> entries = new ArrayList<Action>();
		File sourceDir = new File("C:\\Users\\builder\\Documents\\Company-Sample\\touch_portal_win\\PhonePCComm\\src\\");
		collectDocEntries(sourceDir, entries);
		
		// Sorted once here; each category is filtered and sorted again.
		Collections.sort(entries);

		String pageLinks = "";
		pageLinks += "<nav aria-label=\"Documentation - Categories\">";
		
		pageLinks += "<p class=\"nav-title\">Touch Portal<br>Documentation</p>";
		
		// General
		pageLinks += "<p class=\"nav-subsection\">General</p>";
		pageLinks += "<ul>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/run/\">Run, Execute & Open</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/nav/\">Navigation</a></li>";
		
		pageLinks += "<li class=\"nav-subcat\"><span>Input Devices & Controllers</span><ul>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/keyboard/\">Keyboard</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/mouse/\">Mouse</a></li>";
		pageLinks += "</ul></li>";
		
		pageLinks += "<li class=\"nav-subcat\"><span>Utility</span><ul>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/tpfunction/\">Touch Portal Specifics</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/clipboard/\">Clipboard</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/systemapp/\">System & App</a></li>";
		pageLinks += "</ul></li>";

		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/logic/\">Logic</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/timers/\">Timers</a></li>";

		pageLinks += "<li class=\"nav-subcat\"><span>Values & Status</span><ul>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/state_button/\">Button State</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/state_values/\">Values - General</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/state_number/\">Values - Numeric</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/state_text/\">Values - Text</a></li>";
		pageLinks += "</ul></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/file/\">File Input & Output</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/http/\">HTTP</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/visuals/\">Visuals</a></li>";
		pageLinks += "</ul>";

		// Audio, Music & Media
		pageLinks += "<p class=\"nav-subsection\">Audio, Music & Media</p>";
		pageLinks += "<ul>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/media/\">Media Functions</a></li>";
		pageLinks += "</ul>";
		
		// Streaming
		pageLinks += "<p class=\"nav-subsection\">Streaming</p>";
		pageLinks += "<ul>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/obs/\">OBS</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/twitch/\">Twitch</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/xsplit/\">XSplit</a></li>";
		pageLinks += "</ul>";

		// Content Creation
		pageLinks += "<p class=\"nav-subsection\">Content Creation</p>";
		pageLinks += "<ul>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/photoshop/\">Adobe Photoshop</a></li>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/lightroom/\">Adobe Lightroom Classic</a></li>";
		pageLinks += "</ul>";
		
		// Home Automation
		pageLinks += "<p class=\"nav-subsection\">Home Automation</p>";
		pageLinks += "<ul>";
		pageLinks += "<li><a href=\"https://www.docs-site.example/docs/hue/\">Philips Hue</a></li>";
		pageLinks += "</ul>";
		
		pageLinks += "</nav>";
		
		// Categories
		writeCategoryPage("run", entries, docsDir, pageLinks);
		writeCategoryPage("nav", entries, docsDir, pageLinks);

		writeCategoryPage("keyboard", entries, docsDir, pageLinks);
		writeCategoryPage("mouse", entries, docsDir, pageLinks);
		
		writeCategoryPage("tpfunction", entries, docsDir, pageLinks);
		writeCategoryPage("clipboard", entries, docsDir, pageLinks);
		writeCategoryPage("systemapp", entries, docsDir, pageLinks);
		
		writeCategoryPage("logic", entries, docsDir, pageLinks);
		writeCategoryPage("timers", entries, docsDir, pageLinks);

		writeCategoryPage("state_number", entries, docsDir, pageLinks);
		writeCategoryPage("state_text", entries, docsDir, pageLinks);

		writeCategoryPage("state_values", entries, docsDir, pageLinks);
		writeCategoryPage("state_button", entries, docsDir, pageLinks);
		writeCategoryPage("file", entries, docsDir, pageLinks);
		writeCategoryPage("http", entries, docsDir, pageLinks);
		writeCategoryPage("visuals", entries, docsDir, pageLinks);

		writeCategoryPage("media", entries, docsDir, pageLinks);
		
		writeCategoryPage("obs", entries, docsDir, pageLinks);
		writeCategoryPage("twitch", entries, docsDir, pageLinks);
		writeCategoryPage("slobs", entries, docsDir, pageLinks);
		writeCategoryPage("xsplit", entries, docsDir, pageLinks);
		writeCategoryPage("selive", entries, docsDir, pageLinks);

		writeCategoryPage("photoshop", entries, docsDir, pageLinks);
		writeCategoryPage("lightroom", entries, docsDir, pageLinks);
		writeCategoryPage("hue", entries, docsDir, pageLinks);
		
		writeRoutesJson(entries, docsDir);

		// Overview
		String overviewFilename = docsDir.getAbsolutePath() + File.separator + "index.html";
		String overviewPage = "";

		overviewPage += "<!DOCTYPE html><html lang=\"en\">" + buildPageHead("Documentation Overview");
		overviewPage += "<body>";
		overviewPage += pageLinks;

		overviewPage += """
\n<main>
\t<article>
\t\t<h1>Touch Portal Documentation</h1>

\t\t<p>
\t\t\tThis documentation describes Touch Portal actions, events, states, connectors and automation features.
\t\t</p>

\t\t<p>
\t\t\tTouch Portal runs desktop actions, events and integrations through the desktop application. The mobile app acts as a remote control interface.
\t\t</p>

\t\t<p>
\t\t\tBuilt-in category pages describe documented built-in functionality. If a feature is not listed in a category reference, this does not mean Touch Portal cannot do it. Touch Portal can also be extended or controlled through plugins, hotkeys, mouse input, image matching, scripts, protocols, APIs and external tools.
\t\t</p>

\t\t<p>
\t\t\tFor the complete interpretation model, see the <a href="%scapability-model/">Touch Portal Capability Model</a>.
\t\t</p>
\t</article>
</main>

""".formatted("/docs/");

		overviewPage += "</body></html>";
		
		writeText(new File(overviewFilename), overviewPage);
		
		String stylesFilename = docsDir.getAbsolutePath() + File.separator + "theme.css";
		String stylesContent = """

body {
\tmargin: 0;
\tdisplay: flex;
\tfont-family: 'Lora';
}

h1 {
\tfont-size: 40px;
\tfont-family: 'Open Sans Condensed';
\tbackground-color: #d8d8d8;
\tpadding: 8px 0px 8px 60px;
\tmargin-left: -40px;
}

h2 {
\tfont-size: 32px;
\tmargin-left: 20px;
\tfont-family: 'Open Sans Condensed';
\tmargin-bottom: 0px;
\tcolor: #2985c9;
\tfont-weight: bold;
}

h4 {
\ttext-decoration: underline;
}

nav {
\twidth: 230px;
\tmargin: 12px;
\tbackground-color: #eee;
\tborder-radius: 16px;
\tpadding: 12px;
\tz-index: 2;
}

.nav-title {
\tfont-family: 'Open Sans Condensed';
\tfont-size: 32px;
\tfont-weight: bold;
\tmargin-top: 0px;
\ttext-align: left;
}

.nav-subsection {
\tfont-family: "Nunito";
\tfont-size: 18px;
}

.nav-subcat {
\tlist-style: circle;
}

.nav-subcat span {
\tcolor: #2985c9;
}

nav ul {
\tfont-family: "Manrope";
\tpadding-left: 16px;
\tfont-size: 14px;
}

nav ul li {
\ttext-decoration: none;
\tlist-style: disc;
\tline-height: 2.0;
}

nav ul li a {
\ttext-decoration: none;
\tcolor: #2985c9;
}

main {
\tflex: 1;
}

.doc-context {
\tpadding-left: 10px;
\tmargin-bottom: 32px;
\tpadding-right: 32px;
}

.featureContainer {
\tmargin: 20px 20px 60px 20px;
    display: flex;
    gap: 20px;
    padding: 16px 10px 32px 20px;
    background-color: #f2f2f2;
    border-radius: 16px;
    max-width: 970px;
}

.featureInfoContainer {
\tflex: 1;
\tmin-width: 100px;
\tmax-width: 130px;
}

.featureInfoType {
\twidth: 75px;
\tcolor: white;
\tborder-radius: 20px;
\tpadding-top: 16px;
\tpadding-bottom: 16px;
\ttext-align: left;
\tpadding-left: 60px;
\tfont-family: 'Roboto';
\theight:20px;
}

.featureInfoType p {
\tmargin: 0;
\tposition: absolute;
\tpadding-top: 0px;
\tpadding-bottom: 0px;
\tleft: 72px;
\tbottom: 10px;
}

.featureInfoType span {
\tfont-size: 10px;
\tposition: absolute;
\ttop: 6px;
\tright: 8px;
}

.featureInfoCategoryIcon {
\tmargin: 0px;
\tposition: absolute;
\tleft: 8px;
\ttop: 6px;
\twidth: 24px;
\theight: 24px;
\tbackground-color: white;
\tborder-radius: 14px;
\tpadding: 8px;
}

.featureDetailContainer {
\tflex: 1;
\ttext-align: left;
\tmax-width: 800px;
}

.featureDetailImage {
\tmax-width: 800px;
}

.featureDetailTitle {
\tfont-weight:bold;
\tmargin-top: 7px;
\tmargin-bottom: 24px;
\tfont-family: 'Open Sans Condensed';
\tfont-size: 32px;
\tborder-bottom: 1px solid #c9c9c9;
\tpadding-bottom: 16px;
}

.featureDetailDescription {
\tmargin-bottom: 16px;

\tfont-size: 16px;
}

.featureDetailDescriptionExtended {
\tmargin-bottom: 16px;
\tfont-family: 'Lora';
\tfont-size: 16px;
}

.featureDetailParamsContainer {
\tmargin-top: 20px;
\tpadding-bottom: 24px;
\tborder-bottom: 1px solid #c9c9c9;
\tmargin-bottom: 24px;
}

.featureDetailParamsName {
\twidth: 200px;
\tdisplay: inline-block;
\tfont-weight: bold;
\tvertical-align: top;
}

.featureDetailParamsDescription {
\tdisplay: inline-block;
\tmax-width: 590px;
}

.featureDetailParamsLine {
\tfont-size: 16px;
\tmargin-top: 6px;
}

.featureDetailNotesContainer {

}

.featureDetailNotesBlock {
\tbackground-color: #fce9b5;
\tcolor: #816007;
\tpadding: 20px;
\ttext-align: left;
\tbackground-image: url(https://www.docs-site.example/blog/images/icon_tutorial_info.png);
\tbackground-repeat: no-repeat;
\tbackground-position: 20px;
\tpadding-left: 100px;
\tpadding-right: 30px;
\tborder-radius: 10px;
\tmargin: 32px 0px 0px 0px;
\tfont-family: 'Lora';
\tfont-size: 16px;
\tmin-height: 32px;
}

.featureDetailLinksContainer {
\tdisplay: flex;
\tgap: 6px;
\tborder-top: 1px solid #c9c9c9;
\tmargin-top: 24px;
\tpadding-top: 16px;
\tflex-direction: column;
}

.featureDetailLinksItem {
\tbackground-color: #2985c9;
\tpadding: 4px 14px 4px 14px;
\tcolor: white;
\ttext-decoration: none;
\tborder-radius: 12px;
\tfont-size: 14px;
\talign-self: flex-start;
}

.featureDetailLinksItem:hover {
\tbackground-color: #195480;
}

.featureDetailLinksLabel {
\tmargin-top: 4;
\tmargin-bottom: 4px;
\tcolor: #868686;
}

.featureInfoSupportedPlatformsContainer {
\tposition: relative;
\ttop: 28px;
\tleft: 12px;
\ttext-align: center;
}

.featureInfoSupportedPlatformsContainer2 {
\tposition: absolute;
\tdisplay: flex;
\tgap: 4px;
}

.featureInfoSupportedPlatformsContainer2 span {
\tposition: absolute;
\tleft: 10px;
\ttop: 1px;
\tfont-size: 27px;
\tcolor: white;
\tcursor: default;
}

.featureInfoSupportedPlatformsIcon {
\tmargin: 0px;
\twidth: 20px;
\theight: 20px;
\tpadding-top: 6px;
}

.featureInfoSupportedPlatformsPlatformContainer {
\tflex: 1;
\tborder-radius: 50%;
\twidth: 32px;
\theight: 32px;
}

.pageLinksContainer {
\tdisplay: flex;
\tfont-size: 14px;
\tgap: 10px;
\tbackground-color: #f4f4f4;
\tpadding: 20px 20px 20px 30px;
\tmargin: 0px 0px 0px -20px;
\tcolor: #2985c9;
\twidth: fit-content;
\tborder-radius: 0px;
}

.pageLinksContainer span {
\tfont-weight: bold;
\tfont-size: 16px;
\tdisplay: block;
\tmargin-bottom: 10px;
\tmin-height: 20px;
}

.pageLinksContainer a {
\ttext-decoration: none;
\tcolor: #3b3b3b;
\tfont-family: "Manrope";
\twhite-space: nowrap;
}

.pageLinksContainer a:hover {
\ttext-decoration: underline;
}

.pageLinksColumn {
\tmax-width: 200px;
\tmin-width: 200px;
\toverflow: hidden;
\ttext-overflow: ellipsis;
}

.subPageBody {

}

.paragraafCapability {
\tmargin-left: 20px;
\tmargin-right: 20px;
}

.subPageHeader1 {
\tfont-size: 40px;
\tfont-family: 'Open Sans Condensed';
\tpadding: 20px 0px 20px 60px;
\tbackground-image: linear-gradient(to bottom right, #8fc6ff, #276180);
\tcolor: white;
\tmargin-top: 0;
}







""";

		writeText(new File(stylesFilename), stylesContent);
		writeText(new File(docsDir.getAbsolutePath() + File.separator + ".htaccess"), "");

		// Capability model
		String capabilityModel = "";

		capabilityModel += "<html>" + buildPageHead("Capability Model");
		capabilityModel += pageLinks;

		String capabilityPage = """

<!DOCTYPE html>
%s
\t<main>
\t\t<article>
\t\t\t<h1>Touch Portal Capability Model</h1>

\t\t\t<p class="paragraafCapability">
\t\t\t\tThis page explains how Touch Portal documentation should be interpreted when deciding whether Touch Portal can control or automate something.
\t\t\t</p>

\t\t\t<p class="paragraafCapability">
\t\t\t\tTouch Portal can control and automate applications in multiple ways. Built-in actions, events, states and connectors are only one part of what Touch Portal can do.
\t\t\t</p>

\t\t\t<p class="paragraafCapability">
\t\t\t\tIf a feature is not listed in a built-in category reference, this does not mean Touch Portal cannot do it.
\t\t\t</p>

\t\t\t<h2>Automation layers</h2>

\t\t\t<ul>
\t\t\t\t<li>Built-in Touch Portal actions, events, states, connectors and values</li>
\t\t\t\t<li>Official Touch Portal plugins</li>
\t\t\t\t<li>Third-party plugins</li>
\t\t\t\t<li>Hotkeys and keyboard input</li>
\t\t\t\t<li>Mouse clicks, mouse movement and mouse dragging</li>
\t\t\t\t<li>Image matching and screen-based interaction</li>
\t\t\t\t<li>Application start, stop, focus and close actions</li>
\t\t\t\t<li>File input and output</li>
\t\t\t\t<li>HTTP requests</li>
\t\t\t\t<li>WebSockets</li>
\t\t\t\t<li>OSC</li>
\t\t\t\t<li>PowerShell, batch files, command line tools and local scripts</li>
\t\t\t\t<li>Application APIs, local servers and external automation bridges</li>
\t\t\t</ul>

\t\t\t<h2>How to interpret the documentation</h2>

\t\t\t<p class="paragraafCapability">
\t\t\t\tCategory reference pages describe documented built-in functionality for that category. They are not a complete list of all possible workflows, plugins, integrations or indirect automation methods.
\t\t\t</p>

\t\t\t<p class="paragraafCapability">
\t\t\t\tWhen determining whether Touch Portal can control or automate something, consider built-in features first, then plugins, generic input automation, protocols, scripts and external APIs.
\t\t\t</p>
\t\t</article>
\t</main>
</body>
</html>


""".formatted(capabilityModel);

		writeText(new File(docsDir.getAbsolutePath() + File.separator + "capability-model" + File.separator + "index.html"), capabilityPage);
	}
	
	/**
	 * Maps route id to category for the hash-redirect script; entries without a route id are left
	 * out. A duplicate route id keeps the last category.
	 */
	private static void writeRoutesJson(ArrayList<Action> entries, File docsDir) {
		JSONObject routes = new JSONObject();

		for(Action entry : entries) {
			if(entry.getLinkTag() == null || entry.getLinkTag().isBlank()) {
				continue;
			}

			routes.put(entry.getLinkTag(), entry.getCategory());
		}

		writeText(new File(docsDir, "routes.json"), routes.toString());
	}
	
	/**
	 * Only titles containing "Overview" get the hash-redirect script; all other pages have it
	 * blanked.
	 */
	private static String buildPageHead(String category) {
		String category_el = "Touch Portal Documentation - Category " + category;
		String category_desc = "Touch Portal " + category + " Reference";
		String category_full_desc = "Built-in Touch Portal " + category + " actions, events and states";

		if(category.contains("Capability")) {
			category_el = "Touch Portal Capability Model Information";
			category_desc = "Touch Portal Capability Model Information";
			category_full_desc = "The Touch Portal Capability Model explaining how built-in features, plugins, input automation, protocols, scripts and APIs should be considered when interpreting Touch Portal documentation";
		}

		// Redirects hash links on the overview page to the category page of that entry.
		String aliasScript = """
\t<script>
(function () {
\tconst hash = window.location.hash;

\tif (!hash || hash.length < 2) {
\t\treturn;
\t}

\tconst id = decodeURIComponent(hash.substring(1));

\tfetch("%sroutes.json", { cache: "force-cache" })
\t\t.then(function (response) {
\t\t\tif (!response.ok) {
\t\t\t\treturn null;
\t\t\t}

\t\t\treturn response.json();
\t\t})
\t\t.then(function (routes) {
\t\t\tif (!routes || !routes[id]) {
\t\t\t\treturn;
\t\t\t}

\t\t\twindow.location.replace("%s" + routes[id] + "/#" + encodeURIComponent(id));
\t\t})
\t\t.catch(function () {});
})();
</script>
""".formatted("/docs/", "/docs/");

		if(category.contains("Overview")) {
			category_desc = "Touch Portal Documentation";
			category_full_desc = "Touch Portal documentation for built-in actions, events, states, connectors and automation capabilities";
			category_el = "Touch Portal Documentation";
		}else {
			aliasScript = "";
		}

		return """

\t<head>
\t\t<meta charset="UTF-8">
\t\t<meta name="viewport" content="width=device-width, initial-scale=1.0">
\t\t<title>%s</title>
\t\t<link rel="stylesheet" href="%s/theme.css">
\t\t<link href="https://fonts.googleapis.com/css?family=Open+Sans+Condensed:light|Lora|Roboto|Inter|Josefin+Sans|Rubik|Poppins|Nunito|Ranade|Work+Sans|Manrope|Montserrat|Neuton" rel="stylesheet" type="text/css">
\t\t%s
\t\t<script type="application/ld+json">
\t\t{
\t\t  "@context": "https://schema.org",
\t\t  "@type": "TechArticle",
\t\t  "headline": "%s",
\t\t  "about": "%s",
\t\t  "applicationCategory": "Desktop automation",
\t\t  "softwareApplication": {
\t\t    "@type": "SoftwareApplication",
\t\t    "name": "Touch Portal",
\t\t    "operatingSystem": "Windows, macOS, Linux"
\t\t  }
\t\t}
\t\t</script>

\t</head><body>

""".formatted(category_el, "https://www.docs-site.example/docs", aliasScript, category_desc, category_full_desc);
	}

	/**
	 * Writes <docs>/<category>/index.html, with actions, events and states filtered by
	 * case-insensitive category and type.
	 */
	private static void writeCategoryPage(String category, ArrayList<Action> entries, File docsDir, String pageLinks) {
		writeCategoryHtml(category, docsDir, categoryTitle(category), filterEntries(entries, category, "action"), filterEntries(entries, category, "event"),
				filterEntries(entries, category, "state"), pageLinks);
	}
	
	private static void writeCategoryHtml(String key, File docsDir, String categoryName, ArrayList<Action> actions, ArrayList<Action> events, ArrayList<Action> states, String pageLinks) {
		String filename;

		String indexHtml = "";
		indexHtml += "<html>" + buildPageHead(categoryName);
		indexHtml += pageLinks;
		indexHtml += "<main><article>";
		indexHtml += "<h1>" + categoryName + " Reference</h1>";
		indexHtml += "<p class=\"doc-context\">\n\tThis page describes built-in Touch Portal " + categoryName + " actions, events and states. For other automation options, see the <a href=\"https://www.docs-site.example/docs" + "/capability-model/\">Touch Portal Capability Model</a>.\n</p>";

		indexHtml += buildPageLinks(actions, events, states);

		if(actions != null && actions.size() > 0) {
			indexHtml += "<section id=\"actions\">";
			indexHtml += "<h2>" + categoryName + " Actions</h2>";
			for(Action action : actions) {
				indexHtml += action.toHtml();
			}
			indexHtml += "</section>";
		}

		if(events != null && events.size() > 0) {
			indexHtml += "<section id=\"events\">";
			indexHtml += "<h2>" + categoryName + " Events</h2>";
			for(Action action : events) {
				indexHtml += action.toHtml();
			}
			indexHtml += "</section>";
		}

		if(states != null && states.size() > 0) {
			indexHtml += "<section id=\"states\">";
			indexHtml += "<h2>" + categoryName + " States</h2>";
			for(Action action : states) {
				indexHtml += action.toHtml();
			}
			indexHtml += "</section>";
		}

		indexHtml += "</article></main>";
		indexHtml += "</body>";

		indexHtml += "</html>";

		filename = docsDir.getAbsolutePath() + File.separator + key + File.separator + "index.html";
		writeText(new File(filename), indexHtml);
	}
	
	/**
	 * Anchors are titles with spaces turned to hyphens and parentheses dropped, for example "Set
	 * (A) Value" becomes "Set-A-Value". After every perColumn links, a new column div is opened,
	 * unless this was the last link.
	 */
	private static String buildLinkColumn(ArrayList<Action> actions, String columnName, int perColumn) {
		String linkColumn = "";
		
		int count = 0;
		
		linkColumn += "<span style=\"font-weight:bold;\">" + columnName + "</span>";
		for(Action action : actions) {
			linkColumn += "<a href=\"#" + action.getTitle().replace(" ", "-").replace("(", "").replace(")", "") + "\">" + action.getTitle() + "</a><br>";
			count++;
			
			if(count % perColumn == 0 && count < actions.size()) {
				linkColumn += "</div>";
				linkColumn += "<div class=\"pageLinksColumn\">";
				linkColumn += "<span style=\"font-weight:bold;\"> </span>";
			}
		}
		return linkColumn;
	}

	private static String buildPageLinks(ArrayList<Action> actions, ArrayList<Action> events, ArrayList<Action> states) {
		String navigationBlock = "";
		
		int totalItems = (actions == null ? 0 : actions.size()) + (events == null ? 0 : events.size()) + (states == null ? 0 : states.size());
		
		// Aims for about five columns, at least 10 per column. Example: 60 items give 12; if
		// actions alone would need more than 3 columns, the size becomes actions/3.
		int columnItems = totalItems / 5;
		
		if(((double)actions.size() / (double)columnItems) > 3.0) {
			columnItems = actions.size() / 3;
		}
		
		columnItems = Math.max(10, columnItems);
		
		navigationBlock += "<nav class=\"pageLinksContainer\" style=\"\" aria-label=\"Page links\">";
		
		if(actions != null && actions.size() > 0) {
			navigationBlock += "<div class=\"pageLinksColumn\">";
			navigationBlock += buildLinkColumn(actions, "Actions", columnItems);
			navigationBlock += "</div>";
		}
		
		if(events != null && events.size() > 0) {
			navigationBlock += "<div class=\"pageLinksColumn\">";
			navigationBlock += buildLinkColumn(events, "Events", columnItems);
			navigationBlock += "</div>";
		}
		
		if(states != null && states.size() > 0) {
			navigationBlock += "<div class=\"pageLinksColumn\">";
			navigationBlock += buildLinkColumn(states, "States", columnItems);
			navigationBlock += "</div>";
		}

		navigationBlock += "</nav>";

		return navigationBlock;
	}

	/**
	 * Unmapped keys still render, with the title "Unknown: <key>".
	 */
	private static String categoryTitle(String category) {
		switch(category) {
			case "run":
				return "Run, Execute & Open";
			case "input":
				return "Input Devices & Controllers";
			case "keyboard":
				return "Keyboard";
			case "mouse":
				return "Mouse";
			case "logic":
				return "Logic";
			case "timers":
				return "Timers";
			case "state_button":
				return "Button State";
			case "state_text":
				return "Values & Text";
			case "state_number":
				return "Values & Numbers";
			case "state_values":
				return "Values";
			case "nav":
				return "Navigation";
			case "photoshop":
			case "ps":
				return "Photoshop";
			case "visuals":
				return "Visuals";
			case "utility":
				return "Utility";
			case "obs":
				return "OBS";
			case "media":
				return "Audio, Music & Media";
			case "tpfunction":
				return "Touch Portal Specific";
			case "twitch":
				return "Twitch";
			case "file":
				return "File Input & Output";
			case "systemapp":
				return "System & Apps";
			case "clipboard":
				return "Clipboard";
			case "hue":
				return "Philips Hue";
			case "lightroom":
				return "Lightroom Classic";
			case "xsplit":
				return "XSplit";
			case "http":
				return "HTTP Calls";
			default:
				return "Unknown: " + category;
		}
	}

	private static ArrayList<Action> filterEntries(ArrayList<Action> entries, String tag, String kind) {
		ArrayList<Action> filteredEntries = new ArrayList<Action>();

		for(Action entry : entries) {
			if(entry.getCategory().equalsIgnoreCase(tag) && entry.getType().equalsIgnoreCase(kind)) {
				filteredEntries.add(entry);
			}
		}

		Collections.sort(filteredEntries);
		return filteredEntries;
	}
	
	/**
	 * Recurses into subfolders and parses every .java file. An entry with several variants is
	 * copied once per variant, and each copy gets that variant slug.
	 */
	private static void collectDocEntries(File dir, ArrayList<Action> entries) {
		File[] files = dir.listFiles();
		
		for(File file : files) {
			if(file == null) continue;
			
			if(file.isDirectory()) {
				collectDocEntries(file, entries);
			}else {
				if(file.getAbsolutePath().endsWith(".java")) {
					System.out.println("Processing file: " + file.getAbsolutePath());
					Action entry = Action.parse(file);
					
					if(entry != null) {
						// One copy per variant when an entry lists several.
						if(entry.getVariants().size() > 1) {
							for(String slug : entry.getVariants()) {
								Action copy = new Action();
								copy.setCategory(entry.getCategory());
								copy.setIcon(entry.getIcon());
								copy.setPlatforms(entry.getPlatforms());
								copy.setImageUrl(entry.getImageUrl());
								copy.setDescription(entry.getDescription());
								copy.setVariant(entry.getVariant());
								copy.setParams(entry.getParams());
								copy.setDescriptionFile(entry.getDescriptionFile());
								copy.setLinkTag(entry.getLinkTag());
								copy.setTitle(entry.getTitle());
								copy.setVariants(entry.getVariants());
								copy.setNotes(entry.getNotes());
								copy.setLinks(entry.getLinks());
								copy.setVariant(slug);
								entries.add(copy);
							}
						}else {
							entries.add(entry);
						}
						
					}
				}
			}
		}
	}

	/**
	 * Writes UTF-8 and creates missing parent folders. Failures are printed and reported as false,
	 * not thrown.
	 */
	private static boolean writeText(File file, String text) {
		try {
			FileUtils.write(file, text, StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds each variable an action refers to, once each, skipping names that start with "$local{".
	 * The filters list is both input and output. For most types a null filter skips the action;
	 * the two-value types check each value on its own.
	 */
	public static void collectResourceRefs(ArrayList<ElementFilter> filters, ArrayList<ActionBase> actions,
			boolean displayEntries) {
		for(ActionBase action : actions) {
			if(action instanceof IfStatement) {
				IfStatement ifst = (IfStatement) action;
				ElementFilter filter = ValueStore.getInstance().findByKey(ifst.getVariableName());
				if(filter == null) continue;
				
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ExtendedIfStatement) {
				ExtendedIfStatement eifst = (ExtendedIfStatement) action;
				
				for(IfStatementLine line : eifst.getStatements()) {
					ElementFilter filter = line.getElementFilter();
					if(filter == null) continue;
					
					if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
				}
			}else if(action instanceof SetValueAction) {
				SetValueAction svaction = (SetValueAction) action;
				
				ElementFilter filter = ValueStore.getInstance().findByKey(svaction.getTarget());
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof AddValueAction) {
				AddValueAction avaction = (AddValueAction) action;
				
				ElementFilter filter = ValueStore.getInstance().findByKey(avaction.getTarget());
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof MultiplyValueAction) {
				MultiplyValueAction mvaction = (MultiplyValueAction) action;
				
				ElementFilter filter = ValueStore.getInstance().findByKey(mvaction.getTarget());
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof SetVariableValueAction) {
				SetVariableValueAction svvaction = (SetVariableValueAction) action;
				
				ElementFilter filter = ValueStore.getInstance().findByKey(svvaction.getCompareValue());
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof GetAllOBSSourcesAction) {
				GetAllOBSSourcesAction gsaction = (GetAllOBSSourcesAction) action;
				
				ElementFilter filter = ValueStore.getInstance().findByKey(gsaction.getTarget());
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof CreateFolderAction) {
				CreateFolderAction cfaction = (CreateFolderAction) action;
				
				ElementFilter filter = cfaction.getFilePath();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof DeleteFileAction) {
				DeleteFileAction dfaction = (DeleteFileAction) action;
				
				ElementFilter filter = dfaction.getFilePath();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof CyclerAction) {
				CyclerAction caction = (CyclerAction) action;
				
				ElementFilter filter = caction.getTarget();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ToggleValueAction) {
				ToggleValueAction taction = (ToggleValueAction) action;
				
				ElementFilter filter = taction.getTarget();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof IfStatementReference) {
				IfStatementReference ifstraction = (IfStatementReference) action;
				
				ElementFilter filter = ifstraction.getCustomVariable();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ValueReferenceAction) {
				ValueReferenceAction vraction = (ValueReferenceAction) action;
				
				ElementFilter filter = vraction.getCustomVariable();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ValueOperationAction) {
				ValueOperationAction voaction = (ValueOperationAction) action;
				
				ElementFilter filter = voaction.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof RowOperationAction) {
				RowOperationAction roaction = (RowOperationAction) action;
				
				ElementFilter filter = roaction.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof DragAction) {
				DragAction daction = (DragAction) action;
				
				ElementFilter filter = daction.getValue();
				if(filter != null && !filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
				
				filter = daction.getSecondValue();
				if(filter != null && !filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof KeyStateAction) {
				KeyStateAction ksaction = (KeyStateAction) action;
				
				ElementFilter filter = ksaction.getValue();
				if(filter != null && !filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
				
				filter = ksaction.getSecondValue();
				if(filter != null && !filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof HueBrightnessAdjustmentAction) {
				HueBrightnessAdjustmentAction habaction = (HueBrightnessAdjustmentAction) action;
				
				ElementFilter filter = habaction.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof HuePowerStateAction) {
				HuePowerStateAction hpsaction = (HuePowerStateAction) action;
				
				ElementFilter filter = hpsaction.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof HueStepValueAction) {
				HueStepValueAction hsvaction = (HueStepValueAction) action;
				
				ElementFilter filter = hsvaction.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof HueClickPointAction) {
				HueClickPointAction hcpaction = (HueClickPointAction) action;
				
				ElementFilter filter = hcpaction.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ComplexListFileAction) {
				ComplexListFileAction claction = (ComplexListFileAction) action;
				
				ElementFilter filter = claction.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ValueOperation2Action) {
				ValueOperation2Action vo2action = (ValueOperation2Action) action;
				
				ElementFilter filter = vo2action.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ValueOperation3Action) {
				ValueOperation3Action vo3action = (ValueOperation3Action) action;
				
				ElementFilter filter = vo3action.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ZipOperationAction) {
				ZipOperationAction zoaction = (ZipOperationAction) action;
				
				ElementFilter filter = zoaction.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof TwitchActionBase) {
				TwitchActionBase twaction = (TwitchActionBase) action;
				
				ElementFilter filter = twaction.getElementFilter();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof TwitchChatAction) {
				TwitchChatAction tcaction = (TwitchChatAction) action;
				
				ElementFilter filter = tcaction.getElementFilter();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof TwitchAction) {
				TwitchAction taction = (TwitchAction) action;
				
				ElementFilter filter = taction.getElementFilter();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof TwitchPollAction) {
				TwitchPollAction tpaction = (TwitchPollAction) action;
				
				ElementFilter filter = tpaction.getElementFilter();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}else if(action instanceof ZipOperation10Action) {
				ZipOperation10Action zo10action = (ZipOperation10Action) action;
				
				ElementFilter filter = zo10action.getValue();
				if(filter == null) continue;
				if(!filters.contains(filter) && !filter.getName().startsWith("$local{")) filters.add(filter);
			}
		}
	}
	
	/**
	 * Collects existing input files, de-duplicated by absolute path ignoring case. Missing or
	 * empty paths are skipped.
	 */
	public static void collectInputFiles(ArrayList<File> files, ArrayList<ActionBase> actions) {
		for(ActionBase action : actions) {
			if(action instanceof ReadFileAction) {
				ReadFileAction rfaction = (ReadFileAction) action;
				
				if(rfaction.getFilePath() == null || rfaction.getFilePath().isEmpty()) continue;
				
				File file = new File(rfaction.getFilePath());
				if(!file.exists()) continue;
				
				boolean alreadyAdded = false;
				
				for(File exisitingFile : files) {
					if(exisitingFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) alreadyAdded = true;
				}
				
				if(!alreadyAdded) files.add(file);
			}else {
				if(action instanceof CopyFileAction) {
					CopyFileAction cfaction = (CopyFileAction) action;
					
					if(cfaction.getSourceFile() == null || !cfaction.getSourceFile().exists()) continue;

					boolean alreadyAdded = false;

					for(File exisitingFile : files) {
						if(exisitingFile.getAbsolutePath().equalsIgnoreCase(cfaction.getSourceFile().getAbsolutePath())) alreadyAdded = true;
					}

					if(!alreadyAdded) files.add(cfaction.getSourceFile());
				}else {
					if(action instanceof DescriptionEntry) {
						DescriptionEntry hnaction = (DescriptionEntry) action;
						
						if(hnaction.getFilePath() == null || hnaction.getFilePath().isEmpty()) continue;
						
						File file = new File(hnaction.getFilePath());
						if(!file.exists()) continue;
						
						boolean alreadyAdded = false;
						
						for(File exisitingFile : files) {
							if(exisitingFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) alreadyAdded = true;
						}
						
						if(!alreadyAdded) files.add(file);
					}else {
						if(action instanceof HueFileAction) {
							HueFileAction hnaction = (HueFileAction) action;
							
							if(hnaction.getFile() == null || !hnaction.getFile().exists()) continue;

							boolean alreadyAdded = false;

							for(File exisitingFile : files) {
								if(exisitingFile.getAbsolutePath().equalsIgnoreCase(hnaction.getFile().getAbsolutePath())) alreadyAdded = true;
							}

							if(!alreadyAdded) files.add(hnaction.getFile());
						}
					}
				}
			}
		}
	}
	
	public static void collectImageFiles(ArrayList<File> files, ArrayList<ActionBase> actions) {
		for(ActionBase action : actions) {
			if(action instanceof LoadImageAction) {
				LoadImageAction liaction = (LoadImageAction) action;
				
				if(liaction.getFilePath() == null || liaction.getFilePath().isEmpty()) continue;
				
				File file = new File(liaction.getFilePath());
				if(!file.exists()) continue;
				
				boolean alreadyAdded = false;
				
				for(File exisitingFile : files) {
					if(exisitingFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) alreadyAdded = true;
				}
				
				if(!alreadyAdded) files.add(file);
			}else {
				if(action instanceof LoadImageCollectionAction) {
					LoadImageCollectionAction liaction = (LoadImageCollectionAction) action;
					
					if(liaction.getFile() == null || !liaction.getFile().exists()) continue;
					
					boolean alreadyAdded = false;

					for(File exisitingFile : files) {
						if(exisitingFile.getAbsolutePath().equalsIgnoreCase(liaction.getFile().getAbsolutePath())) alreadyAdded = true;
					}

					if(!alreadyAdded) files.add(liaction.getFile());
				}
			}
		}
	}
	
	public static void collectScriptFiles(ArrayList<File> files, ArrayList<ActionBase> actions) {
		for(ActionBase action : actions) {
			String path = null;

			if(action instanceof AppleScriptAction) {
				path = ((AppleScriptAction) action).getFilePath((ActionContext2)null);
			}else if(action instanceof FileExecuteAction) {
				path = ((FileExecuteAction) action).getFilePath();
			}else if(action instanceof MacroAction) {
				path = ((MacroAction) action).getFilePath();
			}else if(action instanceof TwitchAskQuestionAction) {
				path = ((TwitchAskQuestionAction) action).getFilePath();
			}else if(action instanceof GetAllOBSScenesAction) {
				path = ((GetAllOBSScenesAction) action).getFilePath((ActionContext2)null);
			}else if(action instanceof GetAllOBSSourcesAction) {
				path = ((GetAllOBSSourcesAction) action).getFilePath((ActionContext2)null);
			}else if(action instanceof ForEachStart) {
				path = ((ForEachStart) action).getFilePath();
			}else if(action instanceof ONNUTRunPythonScriptAction) {
				path = ((ONNUTRunPythonScriptAction) action).getFilePath();
			}else {
				continue;
			}

			if(path == null || path.isEmpty()) continue;

			File file = new File(path);
			if(!file.exists()) continue;

			boolean alreadyAdded = false;

			for(File exisitingFile : files) {
				if(exisitingFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) alreadyAdded = true;
			}

			if(!alreadyAdded) files.add(file);
		}
	}
	
	public static void collectDeviceFiles(ArrayList<File> files, ArrayList<ActionBase> actions) {
		for(ActionBase action : actions) {
			if(action instanceof ClipboardAction) {
				ClipboardAction caction = (ClipboardAction) action;
				
				// Only clipboard actions of type 2 refer to a file.
				if(caction.getType() != 2 || caction.getFilePath() == null || caction.getFilePath().isEmpty()) continue;
				
				File file = new File(caction.getFilePath());
				if(!file.exists()) continue;
				
				boolean alreadyAdded = false;
				
				for(File exisitingFile : files) {
					if(exisitingFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) alreadyAdded = true;
				}
				
				if(!alreadyAdded) files.add(file);
			}else {
				if(action instanceof HueBatchScriptAction) {
					HueBatchScriptAction bsaction = (HueBatchScriptAction) action;
					
					if(bsaction.getBatchFile() == null || !bsaction.getBatchFile().exists()) continue;

					boolean alreadyAdded = false;

					for(File exisitingFile : files) {
						if(exisitingFile.getAbsolutePath().equalsIgnoreCase(bsaction.getBatchFile().getAbsolutePath())) alreadyAdded = true;
					}

					if(!alreadyAdded) files.add(bsaction.getBatchFile());
				}else {
					if(action instanceof RunPowershellScriptAction) {
						RunPowershellScriptAction psaction = (RunPowershellScriptAction) action;
						
						if(psaction.getScriptFile() == null || !psaction.getScriptFile().exists()) continue;

						boolean alreadyAdded = false;

						for(File exisitingFile : files) {
							if(exisitingFile.getAbsolutePath().equalsIgnoreCase(psaction.getScriptFile().getAbsolutePath())) alreadyAdded = true;
						}

						if(!alreadyAdded) files.add(psaction.getScriptFile());
					}
				}
			}
		}
	}
	
	/**
	 * For actions with option 2, adds both the shared-folder destination and the source. There is
	 * no existence or duplicate check, so entries may repeat or be null.
	 */
	public static void collectAudioFiles(ArrayList<File> files, ArrayList<ActionBase> actions) {
		for(ActionBase action : actions) {
			if(action instanceof AudioFileAction) {
				AudioFileAction afaction = (AudioFileAction) action;
				
				if(!afaction.hasOption(2)) continue;
				
				File destination = new File(ActionDefaults.getSharedDirectory() + File.separator + afaction.getFileName());
				files.add(destination);
				
				File src = afaction.getFile();
				files.add(src);
			}
		}
	}

	public static void loadFonts(Stage stage) {
		Font.loadFont(stage.getClass().getResourceAsStream("/resources/font_DancingScript.ttf"), 12);
		Font.loadFont(stage.getClass().getResourceAsStream("/resources/font_Oswald-Regular.ttf"), 16);
		Font.loadFont(stage.getClass().getResourceAsStream("/resources/font_Oswald-Regular.ttf"), 20);
		Font.loadFont(stage.getClass().getResourceAsStream("/resources/font_Roboto-Regular.ttf"), 12);
	}

	/**
	 * Returns the horizontal scale of the screen that holds the point, or of the default screen if
	 * none does. Example: 1.5 on a 150% display.
	 */
	public static double screenScaleAt(int x, int y) {
		GraphicsDevice gd = null;
		for(GraphicsDevice isd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			Rectangle gcBounds = isd.getDefaultConfiguration().getBounds();
			if (gcBounds.contains(x, y)) {
				gd = isd;
				break;
			}
		}

		if(gd == null) gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

		AffineTransform at = gd.getDefaultConfiguration().getDefaultTransform();

		double dpiScaleX = at.getScaleX();

		return dpiScaleX;
	}

	public static String indent(int level) {
		String padding = "";

		for(int i=0; i<level; i++) {
			padding += " ";
		}

		return padding;
	}

	/**
	 * Compare type 1 compares the variable to the value directly. Any other type evaluates the
	 * window expression and succeeds when it equals the expected result.
	 */
	public static boolean evaluateCondition(IfStatement action, ActionHelper helper, String win, boolean result, ActionContext2 context) {
		String id = action.getVariableName();
		action.resolveStatement();
		boolean expectedResult = action.isExpectedResult();
		String value = action.getCompareValue();

		if(action.getCompareType() == 1) {
			boolean compareResult = VariableResolver.getInstance().compareValue(id, value, context);
			return compareResult;
		}else {
			if(VariableResolver.getInstance().evaluate(win, helper, result) == expectedResult) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Splits on single whitespace characters, so runs of spaces are kept as empty words and
	 * rejoined. Example: "hELLO  wORLD" becomes "Hello  World".
	 */
	public static String toTitleCase(String input) {

	    StringBuilder titleCase = new StringBuilder();
	    String[] words = input.split("\\s");

	    for (int i = 0, iLen = words.length; i < iLen; i++) {
	        if (words[i].length() > 0) {
	            titleCase.append((Character.toUpperCase(words[i].charAt(0))));
	            titleCase.append((words[i].substring(1).toLowerCase()));
	        }
	        if (i < iLen - 1) {
	            titleCase.append(" ");
	        }
	    }

	    return titleCase.toString();
	}
	
	/**
	 * The first line is kept as is; later non-blank lines are prefixed with tabSize indentation,
	 * and blank lines are dropped. Carriage returns are removed first.
	 */
	public static String indentLines(String text, int lines, int tabSize) {
		if(!text.contains("\n")) return StringUtils.indent(0) + text;
		
		String sanitizedText = text.replace("\r", "");
		String[] elements = sanitizedText.split("\n");
		
		if(elements.length < 1) return StringUtils.indent(0) + text;
		
		String output = StringUtils.indent(0) + elements[0];
		
		if(elements.length > 1) {
			for(int i=1; i<elements.length; i++) {
				if(elements[i].isBlank()) continue;
				output += "\n" + StringUtils.indent(tabSize) + elements[i];
			}
		}
		
		return output;
	}
	
	public static String padLeft(String text, int targetLength, String pad) {
		while(text.length() < targetLength) {
			text = pad + text;
		}
		
		return text;
	}
	
	/**
	 * Text shorter than length is returned unchanged. Otherwise the first length characters are
	 * followed by "..." (three more characters).
	 */
	public static String truncate(String text, int length) {
		if(text.length() < length) return text;
		
		return text.substring(0, length) + "...";
	}
	
	/**
	 * Null, blank or malformed input returns the default, because every exception is caught.
	 */
	public static int parseIntOr(String value, int defaultValue) {
		try {
			value = value.trim();
			return Integer.parseInt(value);
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public static double parseDoubleOr(String value, double defaultValue) {
		try {
			value = value.trim();
			return Double.parseDouble(value);
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Returns the text between the first open tag and the next close tag after it, or null if the
	 * text or either tag is absent. Example: ("a[b]c","[","]") gives "b".
	 */
	public static String substringBetween(String text, String openTag, String closeTag) {
		if(text == null) return null;
		int start = text.indexOf(openTag);
		if(start == -1) return null;
		start = start + openTag.length();
		int end = text.indexOf(closeTag, start);
		if(end == -1) return null;
		
		return text.substring(start, end);
	}
	
	/**
	 * Builds an SVG path for one corner bracket: 1 top-left, 2 top-right, 3 bottom-right, 4
	 * bottom-left. Any other shape gives "". Height acts as the right edge and hamburgerLines as
	 * the bottom edge.
	 */
	public static String buildShapePath(int shape, int cornerRadius, int borderThickness, int width, int height, int hamburgerLines) {
		String path = "";
		switch(shape) {
			case 1: 
				path += " M " + borderThickness + " 0 ";	// top-left corner
				path += "L " + width + " 0 ";	
				path += "Q 0 0 0 " + width + " ";
				path += "L 0 " + borderThickness + " ";
				path += "L " + cornerRadius + " " + borderThickness + " ";	
				path += "L " + cornerRadius + " " + width + " ";
				path += "Q " + cornerRadius + " " + cornerRadius + " " + width + " " + cornerRadius + " ";	
				path += "L " + borderThickness + " " + cornerRadius + " ";
				path += "Z ";
				break;
			case 2: 
				path += " M " + (height - borderThickness) + " 0 ";	// top-right corner
				path += "L " + (height - width) + " 0 ";	
				path += "Q " + height + " 0 " + height + " " + width + " ";
				path += "L " + height + " " + borderThickness + " ";
				path += "L " + (height - cornerRadius) + " " + borderThickness + " ";	
				path += "L " + (height - cornerRadius) + " " + width + " ";
				path += "Q " + (height - cornerRadius) + " " + cornerRadius + " " + (height - width) + " " + cornerRadius + " ";	
				path += "L " + (height - borderThickness) + " " + cornerRadius + " ";
				path += "Z ";
				break;
			case 3: 
				path += " M " + (height - borderThickness) + " " + hamburgerLines + " ";	// bottom-right corner
				path += "L " + (height - width) + " " + hamburgerLines + " ";	
				path += "Q " + height + " " + hamburgerLines + " " + height + " " + (hamburgerLines - width) + " ";
				path += "L " + height + " " + (hamburgerLines - borderThickness) + " ";
				path += "L " + (height - cornerRadius) + " " + (hamburgerLines - borderThickness) + " ";	
				path += "L " + (height - cornerRadius) + " " + (hamburgerLines - width) + " ";
				path += "Q " + (height - cornerRadius) + " " + (hamburgerLines - cornerRadius) + " " + (height - width) + " " + (hamburgerLines - cornerRadius) + " ";	
				path += "L " + (height - borderThickness) + " " + (hamburgerLines - cornerRadius) + " ";
				path += "Z ";
				break;
			case 4: 
				path += " M " + borderThickness + " " + hamburgerLines + " ";	// bottom-left corner
				path += "L " + width + " " + hamburgerLines + " ";	
				path += "Q 0 " + hamburgerLines + " 0 " + (hamburgerLines - width) + " ";
				path += "L 0 " + (hamburgerLines - borderThickness) + " ";
				path += "L " + cornerRadius + " " + (hamburgerLines - borderThickness) + " ";	
				path += "L " + cornerRadius + " " + (hamburgerLines - width) + " ";
				path += "Q " + cornerRadius + " " + (hamburgerLines - cornerRadius) + " " + width + " " + (hamburgerLines - cornerRadius) + " ";	
				path += "L " + borderThickness + " " + (hamburgerLines - cornerRadius) + " ";
				path += "Z ";

				break;
		}
		
		return path;
	}
	
}
