package app.core.localstates;

import app.core.launcher.ChoiceOption;
import app.core.launcher.ValueTypeFilter;
import app.core.state.ActionCallback;
import app.core.state.StateBuilder;
import app.core.state.StateGroup;
import app.core.state.StateRegistry;
import app.desktop.TrayManager;
import app.frames.Messages;
import app.mobile.audio.MobileAudioSender;
import app.hue.HueConstants;
import app.lightroom.LightroomState;
import app.modules.states.LocalStateConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the LocalStateRegistry, LocalState instances need to be  
 * added here in order to be accessable!
 * 
 */
public class LocalStateRegistry {

   /**
    * Holds the single registry, created and filled on first call to getInstance.
    */
   private static LocalStateRegistry instance;
   
   /**
    * Maps each state's key string to its StateKey; filled once in getInstance and read by
    * getState.
    */
   private ConcurrentHashMap<String, StateKey> statesByKey = new ConcurrentHashMap<String, StateKey>();
   
   
   /** fallback state */
   private StateKey errorState = new StateKey("error","Unknown State","$local{ERROR}");
   
   
   // Generic States
   public static StateKey genericState01 = new StateKey("ls1", Messages.getString("LocalStates.generic_state_name") + " 01", "$local{state01}");
   /**
    * The display name is the translated generic label plus a two-digit number, for example "...
    * 02"; the key "ls2" and the placeholder "$local{state02}" number differently, so both forms
    * must be kept as they are.
    */
   public static StateKey genericState02 = new StateKey("ls2", Messages.getString("LocalStates.generic_state_name") + " 02", "$local{state02}");
   public static StateKey genericState03 = new StateKey("ls3", Messages.getString("LocalStates.generic_state_name") + " 03", "$local{state03}");
   public static StateKey genericState04 = new StateKey("ls4", Messages.getString("LocalStates.generic_state_name") + " 04", "$local{state04}");
   public static StateKey genericState05 = new StateKey("ls5", Messages.getString("LocalStates.generic_state_name") + " 05", "$local{state05}");
   public static StateKey genericState06 = new StateKey("ls6", Messages.getString("LocalStates.generic_state_name") + " 06", "$local{state06}");
   public static StateKey genericState07 = new StateKey("ls7", Messages.getString("LocalStates.generic_state_name") + " 07", "$local{state07}");
   public static StateKey genericState08 = new StateKey("ls8", Messages.getString("LocalStates.generic_state_name") + " 08", "$local{state08}");
   public static StateKey genericState09 = new StateKey("ls9", Messages.getString("LocalStates.generic_state_name") + " 09", "$local{state09}");
   public static StateKey genericState10 = new StateKey("ls10", Messages.getString("LocalStates.generic_state_name") + " 10", "$local{state10}");
   public static StateKey genericState11 = new StateKey("ls11", Messages.getString("LocalStates.generic_state_name") + " 11", "$local{state11}");
   public static StateKey genericState12 = new StateKey("ls12", Messages.getString("LocalStates.generic_state_name") + " 12", "$local{state12}");
   public static StateKey genericState13 = new StateKey("ls13", Messages.getString("LocalStates.generic_state_name") + " 13", "$local{state13}");
   public static StateKey genericState14 = new StateKey("ls14", Messages.getString("LocalStates.generic_state_name") + " 14", "$local{state14}");
   public static StateKey genericState15 = new StateKey("ls15", Messages.getString("LocalStates.generic_state_name") + " 15", "$local{state15}");
   public static StateKey genericState16 = new StateKey("ls16", Messages.getString("LocalStates.generic_state_name") + " 16", "$local{state16}");
   public static StateKey genericState17 = new StateKey("ls17", Messages.getString("LocalStates.generic_state_name") + " 17", "$local{state17}");
   public static StateKey genericState18 = new StateKey("ls18", Messages.getString("LocalStates.generic_state_name") + " 18", "$local{state18}");
   public static StateKey genericState19 = new StateKey("ls19", Messages.getString("LocalStates.generic_state_name") + " 19", "$local{state19}");
   public static StateKey genericState20 = new StateKey("ls20", Messages.getString("LocalStates.generic_state_name") + " 20", "$local{state20}");
   
   // Param Variables
   public static StateKey paramState01 = new StateKey("param1", Messages.getString("LocalStates.param") + " 01", "$local{param01}");
   /**
    * Param names follow the same pattern: key "param2", label suffix " 02", placeholder
    * "$local{param02}".
    */
   public static StateKey paramState02 = new StateKey("param2", Messages.getString("LocalStates.param") + " 02", "$local{param02}");
   public static StateKey paramState03 = new StateKey("param3", Messages.getString("LocalStates.param") + " 03", "$local{param03}");
   public static StateKey paramState04 = new StateKey("param4", Messages.getString("LocalStates.param") + " 04", "$local{param04}");
   public static StateKey paramState05 = new StateKey("param5", Messages.getString("LocalStates.param") + " 05", "$local{param05}");
   public static StateKey paramState06 = new StateKey("param6", Messages.getString("LocalStates.param") + " 06", "$local{param06}");
   public static StateKey paramState07 = new StateKey("param7", Messages.getString("LocalStates.param") + " 07", "$local{param07}");
   public static StateKey paramState08 = new StateKey("param8", Messages.getString("LocalStates.param") + " 08", "$local{param08}");
   public static StateKey paramState09 = new StateKey("param9", Messages.getString("LocalStates.param") + " 09", "$local{param09}");
   public static StateKey paramState10 = new StateKey("param10", Messages.getString("LocalStates.param") + " 10", "$local{param10}");
   
    
   
   // Repeat Level States
   public static StateKey repeatLevelState01 = new StateKey("lsrl1", Messages.getString("LocalStates.repeat_level") + " 01", "$local{repeatlevel1}");
   /**
    * Repeat level keys and placeholders use an unpadded number ("lsrl2", "repeatlevel2") while the
    * label uses " 02".
    */
   public static StateKey repeatLevelState02 = new StateKey("lsrl2", Messages.getString("LocalStates.repeat_level") + " 02", "$local{repeatlevel2}");
   public static StateKey repeatLevelState03 = new StateKey("lsrl3", Messages.getString("LocalStates.repeat_level") + " 03", "$local{repeatlevel3}");
   public static StateKey repeatLevelState04 = new StateKey("lsrl4", Messages.getString("LocalStates.repeat_level") + " 04", "$local{repeatlevel4}");
   public static StateKey repeatLevelState05 = new StateKey("lsrl5", Messages.getString("LocalStates.repeat_level") + " 05", "$local{repeatlevel5}");

   
   // File Iteration
   public static StateKey fileIterationFilePath = new StateKey("fifFilePath", Messages.getString("LocalStates.file_iteration_filepath") ,"$local{FileItFilePath}");
   public static StateKey fileIterationFileName = new StateKey("fifFileName", Messages.getString("LocalStates.file_iteration_filename") ,"$local{FileItFileName}");
   public static StateKey fileIterationFileExt = new StateKey("fifFileExt", Messages.getString("LocalStates.file_iteration_file_extension") ,"$local{FileItFileExt}");
   public static StateKey fileIterationFileSize = new StateKey("fifFileSize", Messages.getString("LocalStates.file_iteration_filesize") ,"$local{FileItFileSize}");
   
   // Button States
   public static StateKey buttonId = new StateKey("buttonID",Messages.getString("LocalStates.label_button_id") ,"$local{buttonID}");
   public static StateKey buttonText = new StateKey("buttonText",Messages.getString("LocalStates.label_button_text") ,"$local{buttonText}");
   public static StateKey buttonColumn = new StateKey("buttonColumn",Messages.getString("LocalStates.label_button_column") ,"$local{buttonColumn}");
   public static StateKey buttonRow = new StateKey("buttonRow",Messages.getString("LocalStates.label_button_row") ,"$local{buttonRow}");
   
//   Result of HTTP GET
   public static StateKey httpGetResult = new StateKey("httpGetResult",  Messages.getString("TouchObjectFrame.MenuItem_http_get") +" "+ Messages.getString("Global.result"), "$local{httpGetResult}");
//   Result code of HTTP GET
   public static StateKey httpGetResultCode = new StateKey("httpGetResultCode", Messages.getString("TouchObjectFrame.MenuItem_http_get") +" "+ Messages.getString("Global.result_code"), "$local{httpGetResultCode}");
//   Error of HTTP GET
   public static StateKey httpGetError = new StateKey("httpGetError", Messages.getString("TouchObjectFrame.MenuItem_http_get") +" "+ Messages.getString("Global.error"), "$local{httpGetError}");
   
   public static StateKey httpPostResult = new StateKey("httpPostResult",  Messages.getString("TouchObjectFrame.MenuItem_http_post") +" "+ Messages.getString("Global.result"), "$local{httpPostResult}");
   public static StateKey httpPostResultCode = new StateKey("httpPostResultCode", Messages.getString("TouchObjectFrame.MenuItem_http_post") +" "+ Messages.getString("Global.result_code"), "$local{httpPostResultCode}");
   public static StateKey httpPostError = new StateKey("httpPostError", Messages.getString("TouchObjectFrame.MenuItem_http_post") +" "+ Messages.getString("Global.error"), "$local{httpPostError}");
   
   public static StateKey httpPutResult = new StateKey("httpPutResult",  Messages.getString("TouchObjectFrame.MenuItem_http_put") +" "+ Messages.getString("Global.result"), "$local{httpPutResult}");
   public static StateKey httpPutResultCode = new StateKey("httpPutResultCode", Messages.getString("TouchObjectFrame.MenuItem_http_put") +" "+ Messages.getString("Global.result_code"), "$local{httpPutResultCode}");
   public static StateKey httpPutError = new StateKey("httpPutError", Messages.getString("TouchObjectFrame.MenuItem_http_put") +" "+ Messages.getString("Global.error"), "$local{httpPutError}");
   
   public static StateKey httpPatchResult = new StateKey("httpPatchResult",  Messages.getString("TouchObjectFrame.MenuItem_http_patch") +" "+ Messages.getString("Global.result"), "$local{httpPatchResult}");
   public static StateKey httpPatchResultCode = new StateKey("httpPatchResultCode", Messages.getString("TouchObjectFrame.MenuItem_http_patch") +" "+ Messages.getString("Global.result_code"), "$local{httpPatchResultCode}");
   public static StateKey httpPatchError = new StateKey("httpPatchError", Messages.getString("TouchObjectFrame.MenuItem_http_patch") +" "+ Messages.getString("Global.error"), "$local{httpPatchError}");
   
   public static StateKey httpDeleteResult = new StateKey("httpDeleteResult",  Messages.getString("TouchObjectFrame.MenuItem_http_delete") +" "+ Messages.getString("Global.result"), "$local{httpDeleteResult}");
   public static StateKey httpDeleteResultCode = new StateKey("httpDeleteResultCode", Messages.getString("TouchObjectFrame.MenuItem_http_delete") +" "+ Messages.getString("Global.result_code"), "$local{httpDeleteResultCode}");
   public static StateKey httpDeleteError = new StateKey("httpDeleteError", Messages.getString("TouchObjectFrame.MenuItem_http_delete") +" "+ Messages.getString("Global.error"), "$local{httpDeleteError}");
   
//   Result code of last system script
   public static StateKey scriptResultCodeState = new StateKey("scriptResultCode", Messages.getString("LocalState.script_result_code"), "$local{ScriptResultCode}");
   public static StateKey scriptResultDataState = new StateKey("scriptResultData", Messages.getString("LocalState.script_result_data"), "$local{ScriptResultData}");
//   Result code of last powershell script
   public static StateKey psScriptResultCodeState = new StateKey("psScriptResultCode", Messages.getString("LocalState.ps_script_result_code"), "$local{PsScriptResultCode}");
   public static StateKey psScriptResultDataState = new StateKey("psScriptResultData", Messages.getString("LocalState.ps_script_result_data"), "$local{PsScriptResultData}");
   
   public static StateKey fileflowFilepath = new StateKey("fileflowFilepath", Messages.getString("LocalState.fileflow_filepath"), "$local{FileFlowFilepath}");
   public static StateKey lastPageNameSwitched = new StateKey("lastPageNameSwitched",Messages.getString("LocalState.last_page_switched_to") , "$local{PageNameChangedTo}");
   public static StateKey lastPagePathSwitched = new StateKey("lastPagePathSwitched",Messages.getString("LocalState.last_page_path_switched_to") , "$local{PagePathChangedTo}");
   public static StateKey lastPreviousPageNameSwitched = new StateKey("lastPreviousPageNameSwitched",Messages.getString("LocalState.last_previous_page_switched_to") , "$local{PreviousPageNameChangedTo}");
   public static StateKey lastPreviousPagePathSwitched = new StateKey("lastPreviousPagePathSwitched",Messages.getString("LocalState.last_previous_page_path_switched_to") , "$local{PreviousPagePathChangedTo}");
   public static StateKey lastPageSwitchIdDeviceOrigin = new StateKey("lastPageSwitchIdDeviceOrigin",Messages.getString("LocalState.last_page_switched_to_origin_device_id") ,"$local{PageChangedOnDeviceId}");
   public static StateKey buttonPressedDeviceOriginId = new StateKey("buttonPressedDeviceOriginId",Messages.getString("LocalState.button_press_origin_device_id"), "$local{OnPressedDeviceId}");

   // Connected Device States
   public static StateKey connectedDeviceName = new StateKey("cdName", Messages.getString("LocalStates.ConnectedDevice.label_device_name"), "$local{ConnectedDeviceName}");
   public static StateKey connectedDeviceInstanceName = new StateKey("cdInstanceName", Messages.getString("LocalStates.ConnectedDevice.label_instance_name"), "$local{ConnectedDeviceInstanceName}");
   public static StateKey connectedDeviceType = new StateKey("cdType", Messages.getString("LocalStates.ConnectedDevice.label_type"), "$local{ConnectedDeviceType}");
   public static StateKey connectedDeviceProtocol = new StateKey("cdProtocol", Messages.getString("LocalStates.ConnectedDevice.label_protocol"), "$local{ConnectedDeviceProtocol}");
   public static StateKey connectedDeviceProvidedIp = new StateKey("cdProvidedIP", Messages.getString("LocalStates.ConnectedDevice.label_provided_IP"), "$local{ConnectedDeviceProvidedIP}");
   public static StateKey connectedDeviceActualIp = new StateKey("cdActualIP", Messages.getString("LocalStates.ConnectedDevice.label_actual_IP"), "$local{ConnectedDeviceActualIP}");
   public static StateKey connectedDeviceIsFirst = new StateKey("cdIsFirst", Messages.getString("LocalStates.ConnectedDevice.label_is_first_connection"), "$local{ConnectedDeviceIsFirst}");

   // Device Rotation States
   public static StateKey deviceRotationOrientation = new StateKey("rdOrientation", Messages.getString("General.Orientation"), "$local{DeviceRotationOrientation}");
   public static StateKey deviceRotationScreenWidth = new StateKey("rdScreenWidth", Messages.getString("LocalStates.DeviceRotation.screenwidth"), "$local{DeviceRotationScreenWidth}");
   public static StateKey deviceRotationScreenHeight = new StateKey("rdScreenHeight", Messages.getString("LocalStates.DeviceRotation.screenheight"), "$local{DeviceRotationScreenHeight}");
   public static StateKey deviceRotationDeviceName = new StateKey("rdDeviceName", Messages.getString("MultiConnection.label_device_name"), "$local{DeviceRotationDeviceName}");
   public static StateKey deviceRotationInstanceName = new StateKey("rdInstanceName", Messages.getString("LocalStates.DeviceRotation.instanceName"), "$local{DeviceRotationInstanceName}");
   public static StateKey deviceRotationIsOnLoad = new StateKey("rdIsOnLoad", Messages.getString("LocalStates.DeviceRotation.isOnLoad"), "$local{DeviceRotationIsOnLoad}");
   /** The rotated device's id is its instance name. */
   public static StateKey deviceRotationDeviceId = deviceRotationInstanceName;

   // App Changed Event States
   public static StateKey appChangedNewProcess = new StateKey("acNewProcess", Messages.getString("LocalStates.AppChangedEvent.label_new_process_path"), "$local{ChangedToProcess}");
   public static StateKey appChangedNewTitle = new StateKey("acNewTitle", Messages.getString("LocalStates.AppChangedEvent.label_new_title"), "$local{ChangedToTitle}");
   public static StateKey appChangedIsNewProcess = new StateKey("acIsNewProcess", Messages.getString("LocalStates.AppChangedEvent.label_is_new_process_path"), "$local{isNewProcess}");
   public static StateKey appChangedIsNewTitle = new StateKey("acIsNewTitle", Messages.getString("LocalStates.AppChangedEvent.label_is_new_title"), "$local{isNewTitle}");

   // Timer Interval Event States
   public static StateKey LOCAL_STATE_TIMER_INTERVAL_EVENT_COUNTER = new StateKey("LOCAL_STATE_TIMER_INTERVAL_EVENT_COUNTER", Messages.getString("LocalStates.Timers.Interval_counter"), "$local{TimerIntervalCounter}");
   public static StateKey LOCAL_STATE_TIMER_INTERVAL_EVENT_ID = new StateKey("LOCAL_STATE_TIMER_INTERVAL_EVENT_ID", Messages.getString("LocalStates.Timers.timer_id"), "$local{TimerIntervalID}");
   public static StateKey LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_SECONDS = new StateKey("LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_SECONDS", Messages.getString("LocalStates.Timers.timer_elapsed_seconds"), "$local{TimerIntervalElapsedSecs}");
   public static StateKey LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED = new StateKey("LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED", Messages.getString("LocalStates.Timers.timer_elapsed_formatted_full"), "$local{TimerIntervalElapsedFull}");
   public static StateKey LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED_MINIMAL = new StateKey("LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED_MINIMAL", Messages.getString("LocalStates.Timers.timer_elapsed_formatted_short"), "$local{TimerIntervalElapsedShort}");

   
   /** private constructor */
   private LocalStateRegistry(){
      // The constructor is private so that getInstance is the only way to obtain the registry.
      new ArrayList<StateGroup>();
   }
   /** Fills the registry (StateRegistry's name for getInstance). */
   public static void registerStates() {
      getInstance();
   }

   /**
    * @return singleton instance
    */
   public static synchronized LocalStateRegistry getInstance() {
      // The registry is built lazily on first use. The method holds the lock, so a thread that
      // arrives while another fills the registry waits until it is filled, and only one is built.
      if (instance == null) {
         synchronized (LocalStateRegistry.class) {
            if (instance == null) {
               // The instance is assigned before its states and groups are added, so registerState
               // can be called on it; every later step in this block runs only once per process.
               instance = new LocalStateRegistry();
            // register local states here!
            instance.registerState(LocalStateConstants.PROFILE_NAME);
            instance.registerState(LocalStateConstants.PROFILE_FILE_PATH);
            instance.registerState(LocalStateConstants.CURRENT_SCENE);
            instance.registerState(LocalStateConstants.CURRENT_TIME);
            instance.registerState(LocalStateConstants.CURRENT_DATE);
            instance.registerState(LocalStateConstants.EVENT_MILLISECOND);
            instance.registerState(LocalStateConstants.COMPUTER_NAME);
            instance.registerState(LocalStateConstants.TRIGGERS);
            
            instance.registerState(LocalStateConstants.CLICK_LEVEL);
            instance.registerState(LocalStateConstants.LOCAL_IP);
            instance.registerState(LocalStateConstants.APP_VERSION);
            
            instance.registerState(LocalStateConstants.CURRENT_LANGUAGE);
            instance.registerState(LocalStateConstants.LINE_IN_FILE_NAME);
            instance.registerState(LocalStateConstants.LINE_IN_FILE_PATH);
            instance.registerState(LocalStateConstants.COLOR_DATA_BUTTON);
            instance.registerState(LocalStateConstants.COLOR_DATA_KEY_COMMAND);
            
            instance.registerState(LocalStateConstants.COLOR_DATA_TRAKTOR);
            instance.registerState(LocalStateConstants.COLOR_DATA_ENCODER_LEFT);
            instance.registerState(LocalStateConstants.COLOR_DATA_ENCODER_CENTER);
            instance.registerState(LocalStateConstants.COLOR_DATA_ENCODER_RIGHT);
            
            
            
            instance.registerState(LocalStateConstants.SENSOR_DATA);
            instance.registerState(LocalStateConstants.ENCODER_M1_X);
            instance.registerState(LocalStateConstants.ENCODER_M2_X);
            instance.registerState(LocalStateConstants.ENCODER_M3_X);
            
            instance.registerState(LocalStateConstants.CUBE_CONNECTION);
            
            
            instance.registerState(LocalStateConstants.SELECTED_FILE_PATH);
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_001); 
            instance.registerState(LocalStateConstants.CLIP_AREA);
            
            instance.registerState(LocalStateConstants.ACTIVE_ELEMENT);
            
            instance.registerState(LocalStateConstants.IMPORTED_VALUE);
            instance.registerState(LocalStateConstants.IMPORTED_LABEL);
            instance.registerState(LocalStateConstants.TRAINING_DATASET_VARIABLE);
            instance.registerState(LocalStateConstants.TRAINING_DATASET_CLASS);
            instance.registerState(LocalStateConstants.USER_PROPERTIES);
            
            instance.registerState(LocalStateConstants.OUTLOOK_CALENDAR_DATA);
            
            instance.registerState(LocalStateConstants.CURRENT_EVENT_FIELD_1);
            instance.registerState(LocalStateConstants.CURRENT_EVENT_FIELD_2);
            instance.registerState(LocalStateConstants.CURRENT_EVENT_FIELD_3);
            instance.registerState(LocalStateConstants.CURRENT_EVENT_FIELD_4);
            instance.registerState(LocalStateConstants.CURRENT_EVENT_FIELD_5);
            
            instance.registerState(LocalStateConstants.GOOGLE_CALENDAR_TODAY_COUNT);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_002);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_003);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_004);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_005);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_006);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_007);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_008);
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_009);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_010);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_011);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_012);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_013);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_014);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_015);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_016);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_017);

            instance.registerState(LocalStateConstants.PREDEFINED_STATE_018);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_019);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_020);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_021);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_022);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_023);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_024);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_025);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_026);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_027);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_028);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_029);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_030);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_031);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_032);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_033);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_034);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_035);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_036);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_037);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_038);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_039);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_040);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_041);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_042);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_043);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_044);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_045);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_046);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_047);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_048);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_049);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_050);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_051);
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_052);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_053);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_054);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_055);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_056);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_057);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_058);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_059);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_060);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_061);
            
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_062);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_063);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_064);
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_065);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_066);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_067);
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_068);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_069);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_070);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_071);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_072);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_073);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_074);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_075);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_076);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_077);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_078);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_079);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_080);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_081);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_082);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_083);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_084);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_085);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_086);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_087);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_088);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_089);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_090);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_091);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_092);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_093);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_094);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_095);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_096);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_097);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_098);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_099);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_100);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_101);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_102);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_103);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_104);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_105);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_106);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_107);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_108);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_109);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_110);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_111);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_112);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_113);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_114);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_115);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_116);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_117);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_118);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_119);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_120);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_121);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_122);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_123);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_124);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_125);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_126);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_127);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_128);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_129);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_130);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_131);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_132);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_133);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_134);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_135);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_136);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_137);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_138);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_139);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_140);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_141);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_142);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_143);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_144);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_145);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_146);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_147);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_148);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_149);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_150);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_151);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_152);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_153);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_154);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_155);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_156);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_157);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_158);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_159);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_160);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_161);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_162);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_163);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_164);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_165);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_166);
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_167);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_168);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_169);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_170);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_171);
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_172);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_173);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_174);
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_175);
            
            instance.registerState(LocalStateConstants.PREDEFINED_STATE_176);
           
            
//            Generic 01-20
     
            instance.registerState(LocalStateRegistry.genericState01);
            instance.registerState(LocalStateRegistry.genericState02);
            instance.registerState(LocalStateRegistry.genericState03);
            instance.registerState(LocalStateRegistry.genericState04);
            instance.registerState(LocalStateRegistry.genericState05);
            instance.registerState(LocalStateRegistry.genericState06);
            instance.registerState(LocalStateRegistry.genericState07);
            instance.registerState(LocalStateRegistry.genericState08);
            instance.registerState(LocalStateRegistry.genericState09);
            instance.registerState(LocalStateRegistry.genericState10);
            instance.registerState(LocalStateRegistry.genericState11);
            instance.registerState(LocalStateRegistry.genericState12);
            instance.registerState(LocalStateRegistry.genericState13);
            instance.registerState(LocalStateRegistry.genericState14);
            instance.registerState(LocalStateRegistry.genericState15);
            instance.registerState(LocalStateRegistry.genericState16);
            instance.registerState(LocalStateRegistry.genericState17);
            instance.registerState(LocalStateRegistry.genericState18);
            instance.registerState(LocalStateRegistry.genericState19);
            instance.registerState(LocalStateRegistry.genericState20);
            
//          PARAM 01-10
            instance.registerState(LocalStateRegistry.paramState01);
            instance.registerState(LocalStateRegistry.paramState02);
            instance.registerState(LocalStateRegistry.paramState03);
            instance.registerState(LocalStateRegistry.paramState04);
            instance.registerState(LocalStateRegistry.paramState05);
            instance.registerState(LocalStateRegistry.paramState06);
            instance.registerState(LocalStateRegistry.paramState07);
            instance.registerState(LocalStateRegistry.paramState08);
            instance.registerState(LocalStateRegistry.paramState09);
            instance.registerState(LocalStateRegistry.paramState10);
            
           
//          REPEAT LEVEL 01-05
            instance.registerState(LocalStateRegistry.repeatLevelState01);
            instance.registerState(LocalStateRegistry.repeatLevelState02);
            instance.registerState(LocalStateRegistry.repeatLevelState03);
            instance.registerState(LocalStateRegistry.repeatLevelState04);
            instance.registerState(LocalStateRegistry.repeatLevelState05);
            

//          File iteration
            instance.registerState(LocalStateRegistry.fileIterationFilePath);
            instance.registerState(LocalStateRegistry.fileIterationFileName);
            instance.registerState(LocalStateRegistry.fileIterationFileExt);
            instance.registerState(LocalStateRegistry.fileIterationFileSize);
          
          
//          Button
            instance.registerState(LocalStateRegistry.buttonId);
            instance.registerState(LocalStateRegistry.buttonText);
            instance.registerState(LocalStateRegistry.buttonColumn);
            instance.registerState(LocalStateRegistry.buttonRow);
          
//                    HTTP Get
            instance.registerState(LocalStateRegistry.httpGetResult);
            instance.registerState(LocalStateRegistry.httpGetResultCode);
            instance.registerState(LocalStateRegistry.httpGetError);
          
//          HTTP POST
            instance.registerState(LocalStateRegistry.httpPostResult);
            instance.registerState(LocalStateRegistry.httpPostResultCode);
            instance.registerState(LocalStateRegistry.httpPostError);
                
//          HTTP PUT
            
            instance.registerState(LocalStateRegistry.httpPutResult);
            instance.registerState(LocalStateRegistry.httpPutResultCode);
            instance.registerState(LocalStateRegistry.httpPutError);
            
            
//          HTTP PATCH
            
            instance.registerState(LocalStateRegistry.httpPatchResult);
            instance.registerState(LocalStateRegistry.httpPatchResultCode);
            instance.registerState(LocalStateRegistry.httpPatchError);
            
//          HTTP DELETE
            
            instance.registerState(LocalStateRegistry.httpDeleteResult);
            instance.registerState(LocalStateRegistry.httpDeleteResultCode);
            instance.registerState(LocalStateRegistry.httpDeleteError);          
            
//         script
            
            instance.registerState(LocalStateRegistry.scriptResultCodeState);
            instance.registerState(LocalStateRegistry.scriptResultDataState);
            instance.registerState(LocalStateRegistry.psScriptResultCodeState);
            instance.registerState(LocalStateRegistry.psScriptResultDataState);
            instance.registerState(LocalStateRegistry.fileflowFilepath);
            instance.registerState(LocalStateRegistry.lastPageNameSwitched);
            instance.registerState(LocalStateRegistry.lastPagePathSwitched);
            instance.registerState(LocalStateRegistry.lastPreviousPageNameSwitched);
            instance.registerState(LocalStateRegistry.lastPreviousPagePathSwitched);
            instance.registerState(LocalStateRegistry.lastPageSwitchIdDeviceOrigin);
            
//          App changed event
            instance.registerState(LocalStateRegistry.appChangedNewProcess);
            instance.registerState(LocalStateRegistry.appChangedNewTitle);            
            instance.registerState(LocalStateRegistry.appChangedIsNewProcess);
            instance.registerState(LocalStateRegistry.appChangedIsNewTitle);
            
//          LOCAL_STATE_TIMER_EVENT
            instance.registerState(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_COUNTER);
            instance.registerState(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_ID);
            instance.registerState(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_SECONDS);
            
            instance.registerState(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED);
            instance.registerState(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED_MINIMAL);
            
            instance.registerState(LocalStateRegistry.buttonPressedDeviceOriginId);
            
//          connected device info
            instance.registerState(LocalStateRegistry.connectedDeviceName);
            instance.registerState(LocalStateRegistry.connectedDeviceInstanceName);
            instance.registerState(LocalStateRegistry.connectedDeviceIsFirst);
            instance.registerState(LocalStateRegistry.connectedDeviceProvidedIp);
            instance.registerState(LocalStateRegistry.connectedDeviceActualIp);
            instance.registerState(LocalStateRegistry.connectedDeviceProtocol);
            instance.registerState(LocalStateRegistry.connectedDeviceType);
            
//          device rotation info
            instance.registerState(LocalStateRegistry.deviceRotationOrientation);
            instance.registerState(LocalStateRegistry.deviceRotationScreenWidth);
            instance.registerState(LocalStateRegistry.deviceRotationScreenHeight);
            instance.registerState(LocalStateRegistry.deviceRotationDeviceName);
            instance.registerState(LocalStateRegistry.deviceRotationInstanceName);
            instance.registerState(LocalStateRegistry.deviceRotationIsOnLoad);
            
//          Lightroom State variables
            instance.registerState(LightroomState.LOCAL_CURRENT_MODULE);
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_APERTURE); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_ASPECT_RATIO); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_DATETIME); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_FILE_FORMAT); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_FOCAL_LENGTH); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_GPS_ALTITUDE); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_GPS_LATITUDE); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_GPS_LONGITUDE); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_HEIGHT); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_IS_VIRTUAL_COPY); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_ISO); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_KEYWORDS); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_PATH); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_RATING); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_SHUTTER_SPEED); 
            instance.registerState(LightroomState.LOCAL_PHOTO_INFO_WIDTH);
            
//          Philips Hue State variables
            instance.registerState(HueConstants.LIGHT_COLOR);
            instance.registerState(HueConstants.LIGHT_BRIGHTNESS);
            instance.registerState(HueConstants.LIGHT_BRIGHTNESS_LEVEL);
            instance.registerState(HueConstants.SENSOR_LIGHT_LEVEL);
            instance.registerState(HueConstants.SENSOR_TEMPERATURE);
            
            instance.registerState(MobileAudioSender.popupResultStatus);
            instance.registerState(MobileAudioSender.popupResultValue);
            
//          Button info group
            StateGroup buttonInfoGroup = new StateGroup(Messages.getString("LocalState.menu_item_button_info"));
            addToGroup(buttonInfoGroup, buttonId);
            addToGroup(buttonInfoGroup, buttonText);
            addToGroup(buttonInfoGroup, buttonColumn);
            addToGroup(buttonInfoGroup, buttonRow);
            // The first argument is the category the group is filed under. Several groups may
            // share one category, as with "button" here and for the on-button-pressed group
            // further down.
            StateRegistry.getInstance().registerGroup("button", buttonInfoGroup, false);
            
//          Local values group
            StateGroup localValuesGroup = new StateGroup(Messages.getString("LocalStates.local_values"));
            addToGroup(localValuesGroup, genericState01);
            addToGroup(localValuesGroup, genericState02);
            addToGroup(localValuesGroup, genericState03);
            addToGroup(localValuesGroup, genericState04);
            addToGroup(localValuesGroup, genericState05);
            addToGroup(localValuesGroup, genericState06);
            addToGroup(localValuesGroup, genericState07);
            addToGroup(localValuesGroup, genericState08);
            addToGroup(localValuesGroup, genericState09);
            addToGroup(localValuesGroup, genericState10);
            addToGroup(localValuesGroup, genericState11);
            addToGroup(localValuesGroup, genericState12);
            addToGroup(localValuesGroup, genericState13);
            addToGroup(localValuesGroup, genericState14);
            addToGroup(localValuesGroup, genericState15);
            addToGroup(localValuesGroup, genericState16);
            addToGroup(localValuesGroup, genericState17);
            addToGroup(localValuesGroup, genericState18);
            addToGroup(localValuesGroup, genericState19);
            addToGroup(localValuesGroup, genericState20);
            // The local values, param, repeat level and file iteration groups all go into the
            // "values" category, so they are listed side by side there.
            StateRegistry.getInstance().registerGroup("values", localValuesGroup, false);
            
//          Param group
            StateGroup paramGroup = new StateGroup(Messages.getString("LocalStates.param"));
            addToGroup(paramGroup, paramState01);
            addToGroup(paramGroup, paramState02);
            addToGroup(paramGroup, paramState03);
            addToGroup(paramGroup, paramState04);
            addToGroup(paramGroup, paramState05);
            addToGroup(paramGroup, paramState06);
            addToGroup(paramGroup, paramState07);
            addToGroup(paramGroup, paramState08);
            addToGroup(paramGroup, paramState09);
            addToGroup(paramGroup, paramState10);
            StateRegistry.getInstance().registerGroup("values", paramGroup, false);
            
//          Repeat level group
            StateGroup repeatLevelGroup = new StateGroup(Messages.getString("LocalStates.repeat_level"));
            addToGroup(repeatLevelGroup, repeatLevelState01);
            addToGroup(repeatLevelGroup, repeatLevelState02);
            addToGroup(repeatLevelGroup, repeatLevelState03);
            addToGroup(repeatLevelGroup, repeatLevelState04);
            addToGroup(repeatLevelGroup, repeatLevelState05);
            StateRegistry.getInstance().registerGroup("values", repeatLevelGroup, false);
            
//          File iteration group
            StateGroup fileIterationGroup = new StateGroup(Messages.getString("LocalStates.file_iteration"));
            addToGroup(fileIterationGroup, fileIterationFilePath);
            addToGroup(fileIterationGroup, fileIterationFileName);
            addToGroup(fileIterationGroup, fileIterationFileExt);
            addToGroup(fileIterationGroup, fileIterationFileSize);
            StateRegistry.getInstance().registerGroup("values", fileIterationGroup, false);
            
//          HTTP groups
            StateGroup httpGroup = new StateGroup(Messages.getString("ActionCat.http"));
            StateGroup httpGetGroup = new StateGroup(Messages.getString("TouchObjectFrame.MenuItem_http_get"));
            addToGroup(httpGetGroup, httpGetResult);
            addToGroup(httpGetGroup, httpGetResultCode);
            addToGroup(httpGetGroup, httpGetError);
            // Each HTTP method group is registered before it is attached as a sub-group; both
            // steps are needed for the group to be both listed under "http" and nested in
            // httpGroup.
            StateRegistry.getInstance().registerGroup("http", httpGetGroup, false);
            httpGroup.addSubGroup(httpGetGroup);
            StateGroup httpPostGroup = new StateGroup(Messages.getString("TouchObjectFrame.MenuItem_http_post"));
            addToGroup(httpPostGroup, httpPostResult);
            addToGroup(httpPostGroup, httpPostResultCode);
            addToGroup(httpPostGroup, httpPostError);
            StateRegistry.getInstance().registerGroup("http", httpPostGroup, false);
            httpGroup.addSubGroup(httpPostGroup);
            StateGroup httpPutGroup = new StateGroup(Messages.getString("TouchObjectFrame.MenuItem_http_put"));
            addToGroup(httpPutGroup, httpPutResult);
            addToGroup(httpPutGroup, httpPutResultCode);
            addToGroup(httpPutGroup, httpPutError);
            StateRegistry.getInstance().registerGroup("http", httpPutGroup, false);
            httpGroup.addSubGroup(httpPutGroup);
            StateGroup httpPatchGroup = new StateGroup(Messages.getString("TouchObjectFrame.MenuItem_http_patch"));
            addToGroup(httpPatchGroup, httpPatchResult);
            addToGroup(httpPatchGroup, httpPatchResultCode);
            addToGroup(httpPatchGroup, httpPatchError);
            StateRegistry.getInstance().registerGroup("http", httpPatchGroup, false);
            httpGroup.addSubGroup(httpPatchGroup);
            StateGroup httpDeleteGroup = new StateGroup(Messages.getString("TouchObjectFrame.MenuItem_http_delete"));
            addToGroup(httpDeleteGroup, httpDeleteResult);
            addToGroup(httpDeleteGroup, httpDeleteResultCode);
            addToGroup(httpDeleteGroup, httpDeleteError);
            StateRegistry.getInstance().registerGroup("http", httpDeleteGroup, false);
            httpGroup.addSubGroup(httpDeleteGroup);
            
//          Script group, depending on the operating system
            if (TrayManager.isMac()) {
               // The prefix is a fixed string in front of the translated label, so only the second
               // half of the title follows the user's language.
               StateGroup scriptGroup = new StateGroup("Apple " + Messages.getString("LocalState.menu_item_scripts"));
               addToGroup(scriptGroup, scriptResultCodeState);
               addToGroup(scriptGroup, scriptResultDataState);
               StateRegistry.getInstance().registerGroup("script", scriptGroup, false);
            } else if (TrayManager.isWindows()) {
               StateGroup scriptGroup = new StateGroup("Powershell " + Messages.getString("LocalState.menu_item_scripts"));
               addToGroup(scriptGroup, psScriptResultCodeState);
               addToGroup(scriptGroup, psScriptResultDataState);
               StateRegistry.getInstance().registerGroup("script", scriptGroup, false);
            }
            
            StateGroup buttonPressedGroup = new StateGroup(Messages.getString("LocalState.menu_item_on_button_pressed"));
            addToGroup(buttonPressedGroup, buttonPressedDeviceOriginId);
            StateRegistry.getInstance().registerGroup("button", buttonPressedGroup, false);
            
            StateGroup fileflowGroup = new StateGroup(Messages.getString("LocalState.menu_item_fileflow"));
            addToGroup(fileflowGroup, fileflowFilepath);
            StateRegistry.getInstance().registerGroup("fileflow", fileflowGroup, false);
            
//          Timer groups
            StateGroup timersGroup = new StateGroup(Messages.getString("ActionCat.timers"));
            StateGroup timerIntervalGroup = new StateGroup(Messages.getString("Timers.MenuItem_when_timer_interval_triggers"));
            // The group lists the timer id first, then the counter, in a different order from the
            // registration block above; the listing order here is what the menu shows.
            addToGroup(timerIntervalGroup, LOCAL_STATE_TIMER_INTERVAL_EVENT_ID);
            addToGroup(timerIntervalGroup, LOCAL_STATE_TIMER_INTERVAL_EVENT_COUNTER);
            addToGroup(timerIntervalGroup, LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_SECONDS);
            addToGroup(timerIntervalGroup, LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED);
            addToGroup(timerIntervalGroup, LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED_MINIMAL);
            timersGroup.addSubGroup(timerIntervalGroup);
            StateRegistry.getInstance().registerGroup("timer", timerIntervalGroup, false);
            
//          Page change group
            StateGroup pageChangeGroup = new StateGroup(Messages.getString("LocalState.menu_item_page_change_event"));
            addToGroup(pageChangeGroup, lastPageNameSwitched);
            addToGroup(pageChangeGroup, lastPagePathSwitched);
            addToGroup(pageChangeGroup, lastPreviousPageNameSwitched);
            addToGroup(pageChangeGroup, lastPreviousPagePathSwitched);
            addToGroup(pageChangeGroup, lastPageSwitchIdDeviceOrigin);
            StateRegistry.getInstance().registerGroup("nav", pageChangeGroup, false);
            
//          App change group
            StateGroup appChangeGroup = new StateGroup(Messages.getString("LocalState.menu_item_app_change_event"));
            addToGroup(appChangeGroup, appChangedNewProcess);
            addToGroup(appChangeGroup, appChangedNewTitle);
            addToGroup(appChangeGroup, appChangedIsNewProcess);
            addToGroup(appChangeGroup, appChangedIsNewTitle);
            StateRegistry.getInstance().registerGroup("utility", appChangeGroup, false);
            
//          Device connection group
            StateGroup deviceConnectionGroup = new StateGroup(Messages.getString("Action.utility_on_device_connection"));
            addToGroup(deviceConnectionGroup, connectedDeviceName);
            addToGroup(deviceConnectionGroup, connectedDeviceInstanceName);
            addToGroup(deviceConnectionGroup, connectedDeviceType);
            addToGroup(deviceConnectionGroup, connectedDeviceProtocol);
            addToGroup(deviceConnectionGroup, connectedDeviceProvidedIp);
            addToGroup(deviceConnectionGroup, connectedDeviceActualIp);
            addToGroup(deviceConnectionGroup, connectedDeviceIsFirst);
            StateRegistry.getInstance().registerGroup("utility", deviceConnectionGroup, false);
            
//          Device rotation group
            StateGroup deviceRotationGroup = new StateGroup(Messages.getString("Action.utility_on_device_rotation"));
            addToGroup(deviceRotationGroup, deviceRotationOrientation);
            addToGroup(deviceRotationGroup, deviceRotationScreenWidth);
            addToGroup(deviceRotationGroup, deviceRotationScreenHeight);
            addToGroup(deviceRotationGroup, deviceRotationDeviceName);
            addToGroup(deviceRotationGroup, deviceRotationInstanceName);
            addToGroup(deviceRotationGroup, deviceRotationIsOnLoad);
            StateRegistry.getInstance().registerGroup("utility", deviceRotationGroup, false);
            
//          Lightroom groups
            StateGroup lightroomGroup = new StateGroup(Messages.getString("Settings.option.lightroom"));
            StateGroup lightroomModuleGroup = new StateGroup(Messages.getString("Lightroom.event.when_module_changed"));
            lightroomGroup.addSubGroup(lightroomModuleGroup);
            addToGroup(lightroomModuleGroup, LightroomState.CURRENT_MODULE);
            StateRegistry.getInstance().registerGroup("lightroom", lightroomModuleGroup, false);
            StateGroup lightroomImageGroup = new StateGroup(Messages.getString("Lightroom.event.when_current_selected_image_changes"));
            lightroomGroup.addSubGroup(lightroomImageGroup);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_PATH);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_HEIGHT);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_WIDTH);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_FILE_FORMAT);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_RATING);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_ASPECT_RATIO);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_APERTURE);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_FOCAL_LENGTH);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_ISO);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_SHUTTER_SPEED);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_GPS_ALTITUDE);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_GPS_LATITUDE);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_GPS_LONGITUDE);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_KEYWORDS);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_IS_VIRTUAL_COPY);
            addToGroup(lightroomImageGroup, LightroomState.LOCAL_PHOTO_INFO_DATETIME);
            StateRegistry.getInstance().registerGroup("lightroom", lightroomImageGroup, false);
            
//          Philips Hue groups
            StateGroup hueGroup = new StateGroup(Messages.getString("Settings.option.philips_hue"));
            StateGroup hueColorGroup = new StateGroup(Messages.getString("Hue.MenuItem_when_lights_change_color"));
            hueGroup.addSubGroup(hueColorGroup);
            addToGroup(hueColorGroup, HueConstants.LIGHT_COLOR);
            StateGroup hueBrightnessGroup = new StateGroup(Messages.getString("Hue.MenuItem_when_lights_change_brightness"));
            hueGroup.addSubGroup(hueBrightnessGroup);
            addToGroup(hueBrightnessGroup, HueConstants.LIGHT_BRIGHTNESS);
            addToGroup(hueBrightnessGroup, HueConstants.LIGHT_BRIGHTNESS_LEVEL);
            StateGroup hueLightLevelGroup = new StateGroup(Messages.getString("Hue.MenuItem_when_sensor_light_level_changes"));
            hueGroup.addSubGroup(hueLightLevelGroup);
            addToGroup(hueLightLevelGroup, HueConstants.SENSOR_LIGHT_LEVEL);
            StateGroup hueTemperatureGroup = new StateGroup(Messages.getString("Hue.MenuItem_when_sensor_temperature_changes"));
            hueGroup.addSubGroup(hueTemperatureGroup);
            addToGroup(hueTemperatureGroup, HueConstants.SENSOR_TEMPERATURE);
            StateRegistry.getInstance().registerGroup("hue", hueColorGroup, false);
            StateRegistry.getInstance().registerGroup("hue", hueBrightnessGroup, false);
            StateRegistry.getInstance().registerGroup("hue", hueLightLevelGroup, false);
            StateRegistry.getInstance().registerGroup("hue", hueTemperatureGroup, false);
            
//          Mobile popup group
            StateGroup mobilePopupGroup = new StateGroup(Messages.getString("Mobile.Popup.local_states_menu_item"));
            addToGroup(mobilePopupGroup, MobileAudioSender.popupResultStatus);
            addToGroup(mobilePopupGroup, MobileAudioSender.popupResultValue);
            StateRegistry.getInstance().registerGroup("mobile", mobilePopupGroup, false);
            }
         }
      }
      return instance;
   }
   
   private void registerState(StateKey state) {
      // Keys are unique: registering a second state under a key already present replaces the first
      // one, so two StateKey constants that share a key string leave only the one registered later
      // reachable through getState.
      statesByKey.put(state.key, state);
   }
   
   /**
    * @return the state registered under the given key, or the fallback state
    */
   public final StateKey getState(String key) {
      // The map is a ConcurrentHashMap, so lookups may run on any thread while others read the
      // registry; a null key makes the map throw instead of returning the fallback.
      StateKey state = statesByKey.get(key);
      // An unknown key never yields null. Callers get the shared error state, whose key is "error"
      // and whose placeholder is "$local{ERROR}", so lookups with a typo show up as that
      // placeholder rather than a null failure.
      if (state == null) {
         state = errorState;
      }
      return state;
   }
   
   /** Adds the state to the group, offering the given values as string choices. */
   public static void addToGroupWithValues(StateGroup group, StateKey state, List<Object> values) {
      // Always builds the item in mode 2 with plain String values, whatever the state's own type
      // is, and with no callback.
      group.addItem(new StateBuilder().setName(state.name).setPlaceholder(state.placeholder).setKey(state.key).setValues(values).setValueClass(String.class).setMode(2).setCallback((ActionCallback) null).validate().build());
   }
   
   /** Adds the state to the group; states of type 0 also offer their stored values as choices. */
   public static void addToGroup(StateGroup group, StateKey state) {
      // Only states of type 0 get a value list; states of any other type are added with name,
      // placeholder and key alone, as at the end of this method.
      if (state.type == 0) {
         StateBuilder builder = new StateBuilder();
         builder.setName(state.name).setPlaceholder(state.placeholder).setKey(state.key).setCallback((ActionCallback) null);
         // Choice options take priority over value type filters, and both over plain string
         // values; a state that carries more than one kind only offers the first non-empty kind.
         if (state.choiceOptions.size() > 0) {
            // The items are copied into a fresh List<Object> because the builder takes a list of
            // Object while each source list has its own element type.
            List<Object> values = new ArrayList<>();
            for (Object option : state.choiceOptions) {
               values.add(option);
            }
            builder.setValues(values).setValueClass(ChoiceOption.class);
         } else if (state.valueTypeFilters.size() > 0) {
            List<Object> values = new ArrayList<>();
            for (Object filter : state.valueTypeFilters) {
               values.add(filter);
            }
            builder.setValues(values).setValueClass(ValueTypeFilter.class);
         } else {
            // Reached when both other lists are empty; an empty stringValues list still gives a
            // type 0 state an empty value list of class String.
            List<Object> values = new ArrayList<>();
            for (Object value : state.stringValues) {
               values.add(value);
            }
            builder.setValues(values).setValueClass(String.class);
         }
         // Every type 0 state is built in mode 2, the same mode addToGroupWithValues uses.
         builder.setMode(2);
         group.addItem(builder.validate().build());
         return;
      }
      // States of any type other than 0 are added with no values, no value class and no mode.
      group.addItem(new StateBuilder().setName(state.name).setPlaceholder(state.placeholder).setKey(state.key).setCallback((ActionCallback) null).validate().build());
   }
   
}
