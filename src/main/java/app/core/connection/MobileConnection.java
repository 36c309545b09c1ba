package app.core.connection;

import app.core.config.ActionDefaults;
import app.core.actions.ActionThread;
import app.core.actions.base.ActionBase;
import app.core.device.DeviceType;
import app.core.device.PageUpdateThread;
import app.core.events.buttons.ButtonClearedEvent;
import app.core.events.buttons.ButtonEvent;
import app.core.events.buttons.PageCleanupEvent;
import app.core.events.buttons.PageCleanupEventHolder;
import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.launcher.ButtonList;
import app.core.launcher.Message;
import app.core.launcher.Page;
import app.core.launcher.UpgradeItem;
import app.core.localstates.LocalStateRegistry;
import app.core.localstates.StateIds;
import app.core.localstates.VariableRegistry;
import app.core.localstates.VariableValue;
import app.core.logging.Logger;
import app.core.pages.PageManager;
import app.core.utilities.Pref;
import app.desktop.EventBusHolder;
import app.desktop.FileIo;
import app.desktop.ImageDecoder;
import app.desktop.VariableResolver;
import app.events.bus.ButtonActivation;
import app.events.bus.EventBus;
import app.engine.events.generic.Event2;
import app.plugins.MenuState;
import app.features.SliderAction;
import app.features.ValueChangedEvent;
import app.frames.Messages;
import app.hue.HueConstants;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;
import app.hue.HueSource;
import app.hue.event.HueLightBrightnessEvent;
import app.hue.event.HueLightColorEvent;
import app.hue.event.HueLightOnOffEvent;
import app.hue.event.HueSensorLightLevelEvent;
import app.hue.event.HueTemperatureEvent;
import app.integrations.obs.messages.ButtonTextEvent;
import app.integrations.obs.messages.PageBackgroundEvent;
import app.integrations.obs.messages.PageClearEvent;
import app.integrations.obs.states.events.BgColorEvent;
import app.integrations.obs.states.events.ObsPreviewEvent;
import app.integrations.obs.states.events.ObsSourceChangeEvent;
import app.integrations.obs.states.events.ObsTextEvent;
import app.integrations.obs.states.events.TextColorEvent;
import app.integrations.obs.states.events.VlcEvent;
import app.integrations.photoshop.events.PsBrushHardnessEvent;
import app.integrations.photoshop.events.PsChangeSubToolEvent;
import app.integrations.photoshop.events.PsChangeToolEvent;
import app.integrations.photoshop.events.PsLayerLockedEvent;
import app.integrations.photoshop.events.PsLayerVisibilityEvent;
import app.integrations.slobs.states.events.ObsBrushEvent;
import app.integrations.slobs.states.events.ObsCollectionEvent;
import app.melnolor.events.AlertMuteEvent;
import app.melnolor.events.AlertPauseEvent;
import app.melnolor.events.MediaRequestMuteEvent;
import app.melnolor.events.MediaRequestOnOffEvent;
import app.melnolor.events.MediaRequestPauseEvent;
import app.melnolor.events.MediaRequestVideoEvent;
import app.melnolor.events.MediaRequestWidgetEvent;
import app.integrations.xsplit.events.XSplitEvent;
import app.modules.display.actions.DisplayValueAction;
import app.modules.display.events.ClearEvent;
import app.modules.display.events.ValueEvent;
import app.modules.logic.ChangeAction;
import app.modules.logic.CounterAction;
import app.modules.logic.PageAwareAction;
import app.modules.logic.SwitchAction;
import app.core.base.action.ToggleAction;
import app.modules.pages.actions.PageNavigationAction;
import app.modules.states.events.ButtonStateEvent;
import app.modules.states.events.ObsStateEvent;
import app.modules.states.events.StateDisplayEvent;
import app.modules.states.events.StateValueEvent;
import app.modules.windowsaudio.actions.SetSpecificApplicationVolumeV2;
import app.modules.windowsaudio.events.WindowsAudioMuteEvent;
import app.modules.windowsaudio.events.WindowsAudioSourceMuteEvent;
import app.network.packets.Packet;
import app.upgrade.UpgradeState;
import app.upgrade.actions.UpgradeAction;
import app.upgrade.actions.UpgradeOnceAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

public final class MobileConnection
{


    static AtomicBoolean firstConnection = new AtomicBoolean(true);
    private static AtomicBoolean wasUpgraded = new AtomicBoolean(true);
    private TransportType connectionType = TransportType.UNKNOWN;
    private SocketThread t;
    int state = 0;
    private String deviceName = "";
    private String deviceId = "";
    private String deviceIp = "";
    private String actualIp = "";
    private DeviceType deviceType = DeviceType.UNKNOWN;
    private int protocolVersion = 1;
    int connectionRole = 0;
    private int deviceWidth = 1000;
    private int deviceHeight = 667;
    String sessionId = "";
    long lastPingTime = System.currentTimeMillis();
    Timer pingTimer = new Timer();
    private String currentPagePath = "";
    private String previousPagePath = "";
    private String currentPageId = "";
    private ArrayList<String> pageHistory = new ArrayList<>();
    String pendingPagePath = "";
    String pendingDeeplink = "";
    HashMap<String, Object> deviceStates = new HashMap<>();

    public MobileConnection(SSLSocket socket, TransportType protocol)
    {
        this.connectionType = protocol;


        if(this.t != null)
        {
            try
            {
                this.t.shutdown();
            }
            catch(Exception e)
            {
                Logger.getInstance().warn("MultipleConnection", "Connection Thread still running, force killing it failed...");
            }
        }

        this.t = new SocketThread(socket, new MobileConnectionListener(this, socket));

    }

    public static JSONObject PONG_MESSAGE = new JSONObject();

    static
    {
        PONG_MESSAGE.put("type", "pong");
    }

    private static JSONObject CLOSE_MESSAGE = new JSONObject();

    static
    {
        CLOSE_MESSAGE.put("type", "close");
        CLOSE_MESSAGE.put("msg", "Timeout");
        CLOSE_MESSAGE.put("reason", 2);
    }







    private HashMap<Integer, UpgradeState> upgradeStates = new HashMap<Integer, UpgradeState>();

    protected final void onDeviceRotated(JSONObject json)
    {
        Logger.getInstance().info("Utilities", "Device rotation detected, emitting Rotate Device Event.");

        ActionContext2 ctx = new ActionContext2();
        ctx.set(LocalStateRegistry.deviceRotationOrientation.id, Integer.toString(json.optInt("orientation", 0)));
        ctx.set(LocalStateRegistry.deviceRotationScreenWidth.id, Integer.toString(json.optInt("screenWidth", 0)));
        ctx.set(LocalStateRegistry.deviceRotationScreenHeight.id, Integer.toString(json.optInt("screenHeight", 0)));
        ctx.set(LocalStateRegistry.deviceRotationDeviceName.id, this.deviceName);
        ctx.set(LocalStateRegistry.deviceRotationDeviceId.id, this.deviceId);
        ctx.set(LocalStateRegistry.deviceRotationIsOnLoad.id, json.optString("isOnLoad", "0"));

        Event2 e = new Event2("DEVICE_ROTATED_EVENT");
        e.setContext(ctx);
        EventBus.getInstance().fire(e);
    }

    protected final void onDeviceConnected()
    {
        Logger.getInstance().info("Utilities", "Device connection detected, emitting Connected Device Event.");

        ActionContext2 ctx = new ActionContext2();
        ctx.set(LocalStateRegistry.connectedDeviceName.id, this.deviceName);
        ctx.set(LocalStateRegistry.connectedDeviceInstanceName.id, this.deviceId);
        ctx.set(LocalStateRegistry.connectedDeviceProtocol.id, this.connectionType.toString());
        ctx.set(LocalStateRegistry.connectedDeviceType.id, describeConnectionRole(this.connectionRole));
        ctx.set(LocalStateRegistry.connectedDeviceProvidedIp.id, this.deviceIp);
        ctx.set(LocalStateRegistry.connectedDeviceActualIp.id, this.actualIp);
        ctx.set(LocalStateRegistry.connectedDeviceIsFirst.id, firstConnection.get() ? "1" : "0");

        Event2 e = new Event2("DEVICE_CONNECTED_EVENT");
        e.setContext(ctx);
        EventBus.getInstance().fire(e);
    }

    final void refreshElementStates()
    {
        Page p = PageManager.getInstance().getPage(this.currentPagePath);
        if(p == null)
        {
            // no page shown yet (the phone is ready before its first page was sent)
            return;
        }

        for(int y = 0; y < p.getRowCount(); y++)
        {
            for(int x = 0; x < p.getColumnCount(); x++)
            {
                boolean hasEvents = false;
                ButtonList b = p.getButton(x, y);
                ActionContext ctx = new ActionContext(x, y);

                ArrayList<ActionBase> evs = new ArrayList<ActionBase>();

                ArrayList<Class> callbacks = new ArrayList<Class>();
                callbacks.add(CounterAction.class);
                callbacks.add(ToggleAction.class);
                callbacks.add(UpgradeAction.class);
                callbacks.add(UpgradeOnceAction.class);
                callbacks.add(SwitchAction.class);
                callbacks.add(ChangeAction.class);


                ActionContext2 ctx2 = new ActionContext2();

                for(ActionBase a : b.getActions())
                {
                    if(a.isSeparator())
                    {
                        hasEvents = false;
                        if(evs.size() != 0)
                        {
                            //launch the thread.
                            ActionThread t = new ActionThread(evs, callbacks, p.getName(), ctx.toKey(), b.getLabel(), ctx2, this, p.getId());
                            t.start();
                            evs = new ArrayList<ActionBase>();
                            ctx2 = new ActionContext2();
                        }
                    }

                    if(a instanceof HueLightColorEvent && a.isActive())
                    {
                        hasEvents = false;
                        HueLightColorEvent f = (HueLightColorEvent) a;
                        Object lid = f.getProperty("kSOi");
                        String s = null;
                        if(lid != null)
                        {
                            s = (String) lid;
                        }

                        if(s != null && !s.isBlank() && (s = HueManager.getLight(s).getColor())!= null && !s.isBlank())
                        {
                            hasEvents = true;
                            ctx2.set(HueConstants.COLOR.id, s);
                        }
                    }

                    if(a instanceof HueLightOnOffEvent && a.isActive())
                    {
                        HueLightOnOffEvent f = (HueLightOnOffEvent) a;
                        String s = String.valueOf(f.getProperty("kSOi"));
                        int cst = (int) f.getProperty("ksta");

                        HueLight l = HueManager.findResourceOfType(s, (int) f.getProperty("kST"));
                        hasEvents = l.isOn() && cst == 1 || !l.isOn() && cst == 2;
                    }

                    if(a instanceof HueLightBrightnessEvent && a.isActive())
                    {
                        hasEvents = false;
                        HueLightBrightnessEvent f = (HueLightBrightnessEvent) a;
                        String s = null;
                        Object lid = f.getProperty("kSOi");
                        if(lid != null)
                        {
                            s = (String) lid;
                        }

                        if(s != null && !s.isBlank())
                        {
                            double v = HueManager.getLight(s).getBrightness();
                            hasEvents = true;
                            ctx2.set(HueConstants.BRIGHTNESS.id, Double.toString(v));
                            ctx2.set(HueConstants.BRIGHTNESS_ROUNDED.id, Long.toString(Math.round(v)));
                        }

                    }

                    if(a instanceof HueSensorLightLevelEvent && a.isActive())
                    {
                        hasEvents = false;
                        HueSensorLightLevelEvent ev = (HueSensorLightLevelEvent) a;
                        String id = (String) ev.getProperty("kSOi");
                        if(id != null && !id.isBlank())
                        {
                            HueSource source = HueManager2.findSensor(id);
                            if(source != null)
                            {
                                int v = source.getValue();
                                ctx2.set(HueConstants.LIGHT_LEVEL.id, Integer.toString(v));
                                hasEvents = ev.matches(v, ctx2);
                            }
                        }
                    }

                    if(a instanceof HueTemperatureEvent && a.isActive())
                    {
                        hasEvents = false;
                        HueTemperatureEvent ev = (HueTemperatureEvent) a;
                        String id = (String) ev.getProperty("kSOi");
                        if(id != null && !id.isBlank())
                        {
                            HueSource source = HueManager2.findSensor(id);
                            if(source != null)
                            {
                                double v = source.getTemperature();
                                ctx2.set(HueConstants.TEMPERATURE.id, "" + v);
                                hasEvents = ev.matches(v, ctx2);
                            }
                        }
                    }

                    if(a instanceof ObsBrushEvent && a.isActive())
                    {
                        boolean v = VariableResolver.getInstance().matchesState("STATE_ID_ON_SLOBS_SCENE_CHANGED", ((ObsBrushEvent)a).getSceneName(), null);
                        hasEvents = false;
                        if(((ObsBrushEvent)a).isNegated())
                        {
                            if(!v)
                            {
                                hasEvents = true;
                            }
                        }
                        else
                        {
                            if(v)
                            {
                                hasEvents = true;
                            }
                        }
                    }

                    if(a instanceof ObsCollectionEvent && a.isActive())
                    {
                        String split = ((ObsCollectionEvent)a).getCollection().getName();
                        boolean v = VariableResolver.getInstance().matchesState("STATE_ID_ON_SLOBS_SCENE_COLLECTION_CHANGED", split, null);
                        hasEvents = false;
                        if(((ObsCollectionEvent)a).isNegated())
                        {
                            if(!v)
                            {
                                hasEvents = true;
                            }
                        }
                        else
                        {
                            if(v)
                            {
                                hasEvents = true;
                            }
                        }
                    }

                    if(a instanceof XSplitEvent && a.isActive())
                    {
                        boolean v = VariableResolver.getInstance().matchesState("STATE_ID_ON_XSPLIT_SCENE_CHANGED", ((XSplitEvent)a).getSceneName(), null);
                        hasEvents = false;
                        if(((XSplitEvent)a).isNegated())
                        {
                            if(!v)
                            {
                                hasEvents = true;
                            }
                        }
                        else
                        {
                            if(v)
                            {
                                hasEvents = true;
                            }
                        }

                    }

                    if(a instanceof ObsPreviewEvent && a.isActive())
                    {
                        boolean scene = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED", ((ObsPreviewEvent)a).getSceneName(), null);
                        int st = (int) ((ObsPreviewEvent)a).getProperty("kO");
                        hasEvents = false;
                        if(st == 2)
                        {
                            if(!scene)
                            {
                                hasEvents = true;
                            }
                        }
                        else
                        {
                            if(scene)
                            {
                                hasEvents = true;
                            }
                        }

                    }

                    if(a instanceof ObsStateEvent && a.isActive())
                    {
                        hasEvents = false;
                        ObsStateEvent ev = (ObsStateEvent) a;
                        String id = ev.getStateId();
                        boolean stateVal = ev.isNegated();
                        boolean currentVal;

                        if(id.equalsIgnoreCase("STATE_ID_ON_OBS_RECORDING_STATE"))
                        {
                            currentVal = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_RECORDING_STATE", ev.getValue(), null);
                            if(stateVal)
                            {
                                if(!currentVal)
                                {
                                    hasEvents = true;
                                }
                            }
                            else
                            {
                                if(currentVal)
                                {
                                    hasEvents = true;
                                }
                            }
                        }
                        else
                        if(id.equalsIgnoreCase("STATE_ID_ON_OBS_STREAMING_STATE"))
                        {
                            currentVal = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_STREAMING_STATE", ev.getValue(), null);
                            if(stateVal)
                            {
                                if(!currentVal)
                                {
                                    hasEvents = true;
                                }
                            }
                            else
                            {
                                if(currentVal)
                                {
                                    hasEvents = true;
                                }
                            }
                        }
                        else
                        if(id.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED"))
                        {
                            currentVal = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_SCENE_CHANGED", ev.getValue(), null);
                            if(stateVal)
                            {
                                if(!currentVal)
                                {
                                    hasEvents = true;
                                }
                            }
                            else
                            {
                                if(currentVal)
                                {
                                    hasEvents = true;
                                }
                            }
                        }
                        else
                        if(id.equalsIgnoreCase("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED"))
                        {
                            currentVal = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED", ev.getValue(), null);
                            if(stateVal)
                            {
                                if(!currentVal)
                                {
                                    hasEvents = true;
                                }
                            }
                            else
                            {
                                if(currentVal)
                                {
                                    hasEvents = true;
                                }
                            }
                        }
                    }

                    if(a instanceof ObsSourceChangeEvent && a.isActive())
                    {
                        ObsSourceChangeEvent ev = (ObsSourceChangeEvent) a;
                        String id = "STATE_ID_OBS_PREFIX" + ev.getSourceName();
                        hasEvents = VariableResolver.getInstance().matchesState(id, ev.isVisible() ? "visible" : "invisible", null);
                    }

                    if(a instanceof VlcEvent && a.isActive())
                    {
                        hasEvents = false;
                        VlcEvent ev = (VlcEvent) a;
                        String id = StateIds.VLC_STATE.prefix + ev.getSourceName();
                        if(id != null && VariableRegistry.getInstance().getVariable(id) != null)
                        {
                            String value = (String) VariableRegistry.getInstance().getVariable(id).getValue();
                            if(value.equalsIgnoreCase(StateIds.VALUE_ON) && ev.isOn())
                            {
                                hasEvents = true;
                            }
                            else
                                if(value.equalsIgnoreCase(StateIds.VALUE_OFF) && !ev.isOn())
                            {
                                hasEvents = true;
                            }
                            else
                            {
                                hasEvents = false;
                            }
                        }
                    }

                    if(a instanceof ButtonStateEvent && a.isActive())
                    {
                        ButtonStateEvent ev = (ButtonStateEvent) a;
                        hasEvents = VariableResolver.getInstance().getButtonState(p.getId(), ctx, b.getLabel()) == ev.getState();
                    }

                    if(a instanceof AlertMuteEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue varVal = VariableRegistry.getInstance().getVariable("com.melnolor.obslive.alerts-mute");
                        if(varVal != null)
                        {
                            int state = (int) ((AlertMuteEvent)a).getProperty("kO");
                            String s = (String) varVal.getValue();
                            hasEvents = state == (s.equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }

                    if(a instanceof MediaRequestOnOffEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue varVal = VariableRegistry.getInstance().getVariable("com.melnolor.obslive.media-request");
                        if(varVal != null)
                        {
                            int state = (int) ((MediaRequestOnOffEvent)a).getProperty("kO");
                            String s = (String) varVal.getValue();
                            hasEvents = state == (s.equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }

                    if(a instanceof AlertPauseEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue varVal = VariableRegistry.getInstance().getVariable("com.melnolor.obslive.alerts-pause");
                        if(varVal != null)
                        {
                            int state = (int) ((AlertPauseEvent)a).getProperty("kO");
                            String s = (String) varVal.getValue();
                            hasEvents = state == (s.equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }

                    if(a instanceof MediaRequestMuteEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue varVal = VariableRegistry.getInstance().getVariable("com.melnolor.obslive.media-request-mute");
                        if(varVal != null)
                        {
                            int state = (int) ((MediaRequestMuteEvent)a).getProperty("kO");
                            String s = (String) varVal.getValue();
                            hasEvents = state == (s.equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }

                    if(a instanceof MediaRequestWidgetEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue varVal = VariableRegistry.getInstance().getVariable("com.melnolor.obslive.media-request-show-on-stream");
                        if(varVal != null)
                        {
                            int state = (int) ((MediaRequestWidgetEvent)a).getProperty("kO");
                            String s = (String) varVal.getValue();
                            hasEvents = state == (s.equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }

                    if(a instanceof MediaRequestVideoEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue varVal = VariableRegistry.getInstance().getVariable("com.melnolor.obslive.media-request-video");
                        if(varVal != null)
                        {
                            int state = (int) ((MediaRequestVideoEvent)a).getProperty("kO");
                            String s = (String) varVal.getValue();
                            hasEvents = state == (s.equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }

                    if(a instanceof MediaRequestPauseEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue varVal = VariableRegistry.getInstance().getVariable("com.melnolor.obslive.media-request-play-pause");
                        if(varVal != null)
                        {
                            int state = (int) ((MediaRequestPauseEvent)a).getProperty("kO");
                            String s = (String) varVal.getValue();
                            hasEvents = state == (s.equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }

                    if(a instanceof PsChangeToolEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue v = VariableRegistry.getInstance().getVariable("ps_current_tool");
                        if(v != null)
                        {
                            int compareType = (int) ((PsChangeToolEvent)a).getProperty("kC");
                            String expected = (String) ((PsChangeToolEvent)a).getProperty("kT");
                            String current = (String) v.getValue();

                            if(compareType == 0)
                            {
                                hasEvents = current.equalsIgnoreCase(expected) ? true : false;
                            }
                            else
                            if(compareType == 1)
                            {
                                hasEvents = !current.equalsIgnoreCase(expected) ? true : false;
                            }
                        }
                    }

                    if(a instanceof WindowsAudioMuteEvent && a.isActive())
                    {
                        hasEvents = false;
                        WindowsAudioMuteEvent ev = (WindowsAudioMuteEvent) a;
                        String st = (String) ev.getProperty("kST");
                        String ms = (String) ev.getProperty("kMS");

                        if(st.equalsIgnoreCase(Messages.get("WindowsAudio.source_type_output")))
                        {
                            VariableValue v = VariableRegistry.getInstance().getVariable("(Windows Audio Current OUT Mute State)");
                            if(v != null)
                            {
                                String mstate = (String) v.getValue();
                                if(mstate.equalsIgnoreCase(ms))
                                {
                                    hasEvents = true;
                                }
                            }
                        }
                        else
                        {
                            VariableValue v = VariableRegistry.getInstance().getVariable("(Windows Audio Current IN Mute State)");
                            if(v != null)
                            {
                                String mstate = (String) v.getValue();
                                if(mstate.equalsIgnoreCase(ms))
                                {
                                    hasEvents = true;
                                }
                            }
                        }
                    }

                    if(a instanceof WindowsAudioSourceMuteEvent && a.isActive())
                    {
                        hasEvents = false;
                        WindowsAudioSourceMuteEvent ev = (WindowsAudioSourceMuteEvent) a;
                        String st = (String) ev.getProperty("kST");
                        String ms = (String) ev.getProperty("kMS");
                        String src = (String) ev.getProperty("kSrc");

                        if(st.equalsIgnoreCase(Messages.get("WindowsAudio.source_type_output")))
                        {
                            VariableValue v = VariableRegistry.getInstance().getVariable("(Windows Audio Source OUT isMuted) - " + src);
                            if(v != null)
                            {
                                String mstate = (String) v.getValue();
                                if(mstate.equalsIgnoreCase(ms))
                                {
                                    hasEvents = true;
                                }
                            }
                        }
                        else
                        {
                            VariableValue v = VariableRegistry.getInstance().getVariable("(Windows Audio Source IN isMuted) - " + src);
                            if(v != null)
                            {
                                String mstate = (String) v.getValue();
                                if(mstate.equalsIgnoreCase(ms))
                                {
                                    hasEvents = true;
                                }
                            }
                        }

                    }

                    if(a instanceof PsChangeSubToolEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue v = VariableRegistry.getInstance().getVariable("ps_brush_radius_value");
                        if(v != null)
                        {
                            PsChangeSubToolEvent ev = (PsChangeSubToolEvent)a;
                            int compareType = (int) ev.getProperty("kC");
                            int expected = (int) ev.getProperty("kT");
                            String current = (String) v.getValue();

                            if(compareType == 0)
                            {
                                hasEvents = current.equalsIgnoreCase(Integer.toString(expected)) ? true : false;
                            }
                            else
                                if(compareType == 1)
                            {
                                hasEvents = !current.equalsIgnoreCase(Integer.toString(expected)) ? true : false;
                            }
                        }
                    }

                    if(a instanceof PsBrushHardnessEvent && a.isActive())
                    {
                        hasEvents = false;
                        VariableValue v = VariableRegistry.getInstance().getVariable("ps_brush_hardness_value");
                        if(v != null)
                        {
                            PsBrushHardnessEvent ev = (PsBrushHardnessEvent)a;
                            int compareType = (int) ev.getProperty("kC");
                            int expected = (int) ev.getProperty("kT");
                            String current = (String) v.getValue();

                            if(compareType == 0)
                            {
                                hasEvents = current.equalsIgnoreCase(Integer.toString(expected)) ? true : false;
                            }
                            else
                                if(compareType == 1)
                            {
                                hasEvents = !current.equalsIgnoreCase(Integer.toString(expected)) ? true : false;
                            }
                        }
                    }

                    if(a instanceof PsLayerVisibilityEvent && a.isActive())
                    {
                        VariableValue v = VariableRegistry.getInstance().getVariable("ps_current_layer_visibility");
                        if(v != null)
                        {
                            String expected = (String) ((PsLayerVisibilityEvent)a).getProperty("kC");
                            String current = (String) v.getValue();

                            hasEvents = current.equalsIgnoreCase(expected) ? true : false;
                        }
                    }

                    if(a instanceof PsLayerLockedEvent && a.isActive())
                    {
                        VariableValue v = VariableRegistry.getInstance().getVariable("ps_current_layer_lockedstate");
                        if(v != null)
                        {
                            String expected = (String) ((PsLayerLockedEvent)a).getProperty("kC");
                            String current = (String) v.getValue();

                            hasEvents = current.equalsIgnoreCase(expected) ? true : false;
                        }
                    }

                    if(a instanceof StateValueEvent && a.isActive())
                    {
                        hasEvents = false;
                        StateValueEvent c = (StateValueEvent) a;
                        if(c.getStateId() != null && !c.getStateId().trim().isEmpty())
                        {
                            VariableValue v = VariableRegistry.getInstance().getVariable(c.getStateId());
                            if(v != null)
                            {
                                String val = (String) v.getValue();

                                if(c.hasCompareMode() || c.hasNumberCompare() || c.hasTextCompare())
                                {
                                    String stateValue = val;
                                    String eventValue = c.getValue();

                                    // 0 equals, 1 not equals, 2 greater than, 3 less than, 4 contains,
                                    // 5 does not contain, 6 starts with, 7 ends with, 8 regex match
                                    switch(c.getCompareMode())
                                    {
                                        case 0:
                                            hasEvents = val.equalsIgnoreCase(c.getValue());
                                            break;
                                        case 1:
                                            hasEvents = !val.equalsIgnoreCase(c.getValue());
                                            break;
                                        case 2:
                                            try
                                            {
                                                double eventD = Double.parseDouble(eventValue);
                                                double stateD = Double.parseDouble(stateValue);
                                                if(stateD > eventD)
                                                {
                                                    hasEvents = true;
                                                }
                                            }
                                            catch(NumberFormatException nfe)
                                            {

                                            }
                                            break;
                                        case 3:
                                            try
                                            {
                                                double eventD = Double.parseDouble(eventValue);
                                                double stateD = Double.parseDouble(stateValue);
                                                if(stateD < eventD)
                                                {
                                                    hasEvents = true;
                                                }
                                            }
                                            catch(NumberFormatException nfe)
                                            {

                                            }
                                            break;
                                        case 4:
                                            hasEvents = stateValue.contains(eventValue);
                                            break;
                                        case 5:
                                            hasEvents = !stateValue.contains(eventValue);
                                            break;
                                        case 6:
                                            hasEvents = stateValue.startsWith(eventValue);
                                            break;
                                        case 7:
                                            hasEvents = stateValue.endsWith(eventValue);
                                            break;
                                        case 8:
                                            hasEvents = stateValue.matches(eventValue);
                                            break;
                                    }

                                }
                                else
                                {
                                    hasEvents = val.equalsIgnoreCase(c.getValue());
                                }

                            }
                        }
                    }

                    if(a instanceof BgColorEvent && a.isActive())
                    {
                        hasEvents = false;
                        BgColorEvent ev = (BgColorEvent) a;

                        String id = StateIds.COLOR_STATE.prefix + ev.getSourceName() + ev.getFilterName();
                        String c;
                        if(VariableRegistry.getInstance().getVariable(id) != null)
                        {
                            c = (String) VariableRegistry.getInstance().getVariable(id).getValue();

                            if(c != null)
                            {
                                hasEvents = ev.matches(id, c);
                            }
                        }

                    }

                    if(a instanceof TextColorEvent && a.isActive())
                    {
                        hasEvents = false;
                        TextColorEvent ev = (TextColorEvent) a;

                        String id = StateIds.COLOR_STATE.prefix + ev.getSourceName() + ev.getFilterName();
                        String c;
                        if(VariableRegistry.getInstance().getVariable(id) != null)
                        {
                            c = (String) VariableRegistry.getInstance().getVariable(id).getValue();

                            if(c != null)
                            {
                                hasEvents = ev.matches(id, c);
                            }
                        }
                    }

                    if(a instanceof ValueChangedEvent && a.isActive())
                    {
                        hasEvents = false;
                        if(ConnectionManager.getInstance().isFeatureEnabled())
                        {
                            ValueChangedEvent ev = (ValueChangedEvent) a;
                            VariableValue f = VariableRegistry.getInstance().getVariable(ev.getStateId());
                            if(f != null)
                            {
                                String val = (String) f.getValue();
                                if(ev != null && ev.getExpectedValue() != null)
                                {
                                    hasEvents = ev.getExpectedValue().equalsIgnoreCase(val);
                                }
                            }
                        }
                    }

                    if(hasEvents && !a.isSeparator())
                    {
                        evs.add(a);
                    }
                }


                if(evs.size() != 0)
                {
                    //launch the thread.
                    ActionThread t = new ActionThread(evs, callbacks, p.getName(), ctx.toKey(), b.getLabel(), ctx2, this, p.getId());
                    t.start();
                    evs = new ArrayList<ActionBase>();
                }
            }
        }


        for(int x = 0; x < p.getRowCount(); x++)
        {
            for(int y = 0; y < p.getColumnCount(); y++)
            {

                ButtonList b = p.getButton(y, x);

                for(ActionBase a : b.getActions2())
                {

                    VariableRegistry r = VariableRegistry.getInstance();
                    if(a instanceof SetSpecificApplicationVolumeV2)
                    {
                        SetSpecificApplicationVolumeV2 f = (SetSpecificApplicationVolumeV2) a;
                        String id = f.getControlId();
                        int value = (int) r.getNumber(id);
                        if(value >= 0)
                        {
                            this.sendValue(id, value);
                        }
                    }
                    else
                    if(a instanceof SliderAction)
                    {
                        SliderAction f = (SliderAction) a;
                        String id = f.getControlId();
                        int value = (int) r.getNumber(id);
                        if(value >= 0)
                        {
                            this.sendValue(id, value);
                        }
                    }



                }

            }
        }

    }

    protected final void disconnectWithReason(String reason)
    {
        Logger.getInstance().info("MultipleConnection", "State Changed: " + this.state + " -> 0" + " (" + reason + ")");
        this.setState(0);
        this.disconnect();
    }

    protected final synchronized void disconnect()
    {
        if(this.t == null)
        {
            return;
        }
        ConnectionManager.getInstance().removeConnection(this);
        this.t.shutdown();
        this.t = null;
        this.pingTimer.cancel();
        this.pingTimer = null;
    }

    protected final void setResolution(int width, int height)
    {
        this.deviceWidth = width;
        this.deviceHeight = height;
    }

    protected final void logConnectedDevice()
    {
        String spacing = "                                            ";
        String msg = "New Device Connected!\n"
                + spacing + "Type:         " + MobileConnection.describeConnectionRole(this.connectionRole) + "\n"
                + spacing + "Device Id:    " + this.deviceId + "\n"
                + spacing + "Device Name:  " + this.deviceName + "\n"
                + spacing + "Device ip:    " + this.deviceIp + "\n"
                + spacing + "Actual ip:    " + this.actualIp + "\n"
                + spacing + "Protocol:     " + this.connectionType.toString();
        Logger.getInstance().info("MultipleConnection", msg);
    }

    private static String describeConnectionRole(int role)
    {
        switch(role)
        {
            case 1:
                return "Main Connection";
            case 2:
                return "Secondary Connection";
        }

        return "Uninitialised";
    }

    protected final void handleUpgradeInfo(JSONObject obj)
    {
        if(obj.has("upgrades"))
        {
            JSONObject upgrades = obj.getJSONObject("upgrades");
            ArrayList<UpgradeItem> items = new ArrayList<>();
            items.add(new UpgradeItem("1", upgrades.optBoolean("1", false)));
            items.add(new UpgradeItem("101", upgrades.optBoolean("101", false)));
            items.add(new UpgradeItem("201", upgrades.optBoolean("201", false)));
            items.add(new UpgradeItem("501", upgrades.optBoolean("501", false)));
            items.add(new UpgradeItem("601", upgrades.optBoolean("601", false)));
            items.add(new UpgradeItem("701", upgrades.optBoolean("701", false)));
            this.applyUpgrades(items);
        }


        obj.has("anchor");
    }

    protected final void applyUpgrades(ArrayList<UpgradeItem> upgrades)
    {
        if(upgradeStates.size() <= 0)
        {
            upgradeStates.put(1, new UpgradeState(1));
            upgradeStates.put(101, new UpgradeState(101));
            upgradeStates.put(201, new UpgradeState(201));
            upgradeStates.put(601, new UpgradeState(601));
            upgradeStates.put(501, new UpgradeState(501));
            upgradeStates.put(701, new UpgradeState(701));
        }

        if(upgrades != null)
        {
            for(UpgradeItem f : upgrades)
            {
                int key = Integer.parseInt(f.getId());
                UpgradeState st = upgradeStates.get(key);
                if(st != null)
                {
                    st.setEnabled(f.isEnabled());
                }
            }
        }

    }

    public final void sendMessage(String message, boolean spaceAtEnd)
    {
        if(this.t != null)
        {
            this.t.send(message, spaceAtEnd);
        }
    }

    public final void sendPacket(Packet packet)
    {
        if(this.t != null)
        {
            this.t.sendPacket(packet);
        }
    }

    public final void startConnection()
    {
        this.t.start();
    }

    public final String getDeviceName()
    {
        return deviceName;
    }

    public final void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public final String getDeviceId()
    {
        return deviceId;
    }

    public final void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public final String getDeviceIp()
    {
        return deviceIp;
    }

    public final void setDeviceIp(String deviceIp)
    {
        this.deviceIp = deviceIp;
    }

    public final String getSessionId()
    {
        return this.sessionId;
    }

    public final void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public final int getConnectionRole()
    {
        return this.connectionRole;
    }

    public final void setConnectionRole(int connectionRole)
    {
        this.connectionRole = connectionRole;
    }

    public final String getActualIp()
    {
        return actualIp;
    }

    public final void setActualIp(String actualIp)
    {
        this.actualIp = actualIp;
    }

    public final DeviceType getDeviceType()
    {
        return this.deviceType;
    }

    public final void setDeviceType(DeviceType deviceType)
    {
        this.deviceType = deviceType;
    }


    public final void setProtocolVersion(int protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

    public final int getState()
    {
        return state;
    }

    public final int getDeviceWidth()
    {
        return deviceWidth;
    }

    public final int getDeviceHeight()
    {
        return deviceHeight;
    }

    public final void setState(int state)
    {
        this.state = state;
        ConnectionManager.getInstance().updateMultipleConnectionsState();

    }


    public final void handlePageRequest(Message msg)
    {
        final String shownPagePath = this.currentPagePath;
        if(msg != null)
        {
            if(msg.getData().has("pageId"))
            {
                if(!msg.getData().getString("pageId").equalsIgnoreCase("getCurrentPage"))
                {
                    this.previousPagePath = this.currentPagePath;
                    this.currentPagePath = msg.getData().getString("pageId");
                }
            }
        }

        if(this.currentPagePath == null || this.currentPagePath.isBlank())
        {
            if(!pendingPagePath.isBlank())
            {
                this.currentPagePath = pendingPagePath;
                pendingPagePath = "";
            }

            if(this.connectionRole == 1 && (this.currentPagePath == null || this.currentPagePath.isBlank()))
            {
                this.currentPagePath = Pref.getInstance().getStartupPagePath();
            }

            if(this.currentPagePath == null || this.currentPagePath.isBlank())
            {
                this.currentPagePath = ConnectionManager.getInstance().findPagePath(this.deviceId);
                if(this.currentPagePath == null || this.currentPagePath.isBlank())
                {
                    this.currentPagePath = ConnectionManager.getInstance().findPagePath(this.deviceName);
                }
                if(this.currentPagePath.isBlank())
                {
                    this.currentPagePath = ActionDefaults.defaultPagePath;
                    VariableResolver.getInstance().resolve(Pref.getInstance().getStartupPagePath());
                }
            }
        }
        else
        {
            if(!pendingPagePath.isBlank())
            {
                this.currentPagePath = pendingPagePath;
                pendingPagePath = "";
            }
        }

        Page p = PageManager.getInstance().getPage(this.currentPagePath);
        if(p == null)
        {
            p = PageManager.getInstance().getMainPage();
        }

        if(p != null)
        {
            this.pushPageHistory(this.currentPagePath);

            //Check page restriction
            if(hasFreeUpgrade() || currentPageId == null || currentPageId.isBlank() || currentPageId.equalsIgnoreCase(p.getId()) || p.getId().contains("(main)"))
            {
                if(!p.getId().contains("(main)") && !p.getId().contains("(Previous Page)"))
                {
                    currentPageId = p.getId();
                }
            }
            else
            {
                Logger.getInstance().warn("Page Navigation", "Not allowed to switch to page " + p.getName() + ". Your free pages are already in use. Maximum of 2 pages (including (main)) are accessible in the free base version of Panel Pilot.");
                this.currentPagePath = this.previousPagePath;
                return;
            }

            // compared with the page shown before this request, so a page the phone asks for fires the page-changed event
            this.currentPagePath = shownPagePath;
            this.notifyPageNavigation(p.getId());

            Logger.getInstance().info("MultipleConnection", "Refreshing Page on mobile (" + this.deviceIp + ")...");

            JSONObject data = new JSONObject();
            data.put("type", "loadPage");
            data.put("pageJson", p.toJson());
            this.sendMessage(data.toString(), false);

            //update the menu state
            MenuState.reset();
            MenuState.update(p.getId(), this.previousPagePath, this.deviceIp, this.deviceName, this.deviceId != null ? this.deviceId : "");

            //iterate all the buttons and update states and send link them.
            this.notifyPageElements(p);

            this.refreshElementStates();
        }
        else
        {
            Logger.getInstance().warn("MultipleConnection", "Could not send page back, it does not exist. - " + this.currentPagePath);
        }


    }

    private void notifyPageElements(Page p)
    {
        //Check if any states need to be reloaded.
        for(int row = 0; row < p.getRowCount(); row++)
        {
            for(int col = 0; col < p.getColumnCount(); col++)
            {
                ButtonList btn = p.getButton(col, row);
                for(ActionBase a : btn.getActions())
                {
                    if(a.needsLoad())
                    {
                        ButtonActivation ba = new ButtonActivation(1);
                        ba.setPosition(new ActionContext(col, row));
                        ba.setPageId(p.getId());

                        EventBus.getInstance().dispatch(ba, a.getKey());
                    }

                    if(a instanceof StateDisplayEvent)
                    {
                        StateDisplayEvent evt = (StateDisplayEvent) a;
                        if(evt.isActive())
                        {
                            EventBusHolder.getBus().post(new ButtonEvent(row, col, evt.getValue(), p.getId(), true));
                        }
                        else
                        {
                            EventBusHolder.getBus().post(new ButtonClearedEvent(row, col, p.getId()));
                        }
                    }
                    else
                        if(a instanceof ObsTextEvent)
                    {
                        ObsTextEvent evt = (ObsTextEvent) a;
                        EventBusHolder.getBus().post(new ButtonTextEvent(row, col, evt.getSourceName(), evt.getText(), evt.getSceneName(), p.getId()));
                    }
                    else
                        if(a instanceof DisplayValueAction)
                    {
                        DisplayValueAction evt = (DisplayValueAction) a;
                        EventBusHolder.getBus().post(new ValueEvent(p.getId(), VariableResolver.replaceVariables(evt.getText(), (ActionContext2) null)));
                    }
                    else
                        if(a instanceof PageAwareAction)
                    {
                        PageAwareAction evt2 = (PageAwareAction) a;
                        EventBusHolder.getBus().post(new ValueEvent(p.getId(), evt2.getDisplayText()));
                        evt2.attach(p, row, col);
                    }
                }

                for(ActionBase b : btn.getActions2())
                {
                    if(btn.getMode() == 2)
                    {
                        String id = b.getControlId();
                        this.sendValue(id, VariableRegistry.getInstance().getNumber(id));
                    }
                    else
                        if(btn.getMode() == 3)
                    {
                        String id = b.getSecondaryControlId();
                        this.sendValue(id, VariableRegistry.getInstance().getNumber(id));
                    }
                }

            }
        }

        EventBusHolder.getBus().post(new PageCleanupEventHolder());
        EventBusHolder.getBus().post(new PageClearEvent());
        EventBusHolder.getBus().post(new ClearEvent());
    }


    public final void sendValue(String id, double value)
    {
        JSONObject data = new JSONObject();
        data.put("type", "cval");
        data.put("id", id);
        data.put("val", value);

        this.sendMessage(data.toString(), false);
    }

    private void pushPageHistory(String pagePath)
    {
        if(pageHistory.size() > 0)
        {
            if(pageHistory.get(pageHistory.size() - 1).equals(pagePath))
            {
                return;
            }
        }

        pageHistory.add(pagePath);
    }

    public final String popPreviousPage()
    {
        if(pageHistory.size() > 1)
        {
            pageHistory.remove(pageHistory.size() - 1);
            return pageHistory.get(pageHistory.size() - 1);
        }

        return null;
    }

    public final String getCurrentPagePath()
    {
        return this.currentPagePath;
    }

    public final void notifyPageNavigation(String targetPagePath)
    {
        Logger.getInstance().debug("Pages", "Navigating to " + targetPagePath + " on device " + this.deviceIp);
        boolean isSamePage = targetPagePath.equalsIgnoreCase(this.currentPagePath);
        if(!isSamePage)
        {
            String oldPagePath = this.currentPagePath;
            String oldPageName = this.currentPageName();

            this.currentPagePath = targetPagePath;

            PageNavigationAction action = new PageNavigationAction(this.currentPagePath);

            ActionContext2 context = new ActionContext2();
            String currentName = this.currentPageName();
            context.set(LocalStateRegistry.lastPageNameSwitched.id, currentName);
            context.set(LocalStateRegistry.lastPagePathSwitched.id, this.currentPagePath);
            context.set(LocalStateRegistry.lastPreviousPageNameSwitched.id, oldPageName);
            context.set(LocalStateRegistry.lastPreviousPagePathSwitched.id, oldPagePath);
            context.set(LocalStateRegistry.lastPageSwitchIdDeviceOrigin.id, this.deviceId);

            action.setContext(context);

            EventBusHolder.getBus().post(action);
        }
    }

    public final String getCurrentPageName()
    {
        return this.currentPageName();
    }

    public final boolean isConnected()
    {
        return this.state == 3;
    }

    private String currentPageName()
    {
        String path = currentPagePath;

        int index = path.lastIndexOf(File.separator);
        String name = path.substring(index + 1).replace(".tml", "");

        return name;
    }

    public final void sendPage(Page p)
    {
        if(p != null)
        {
            //Check page restriction
            if(hasFreeUpgrade() || currentPageId == null || currentPageId.isBlank() || currentPageId.equalsIgnoreCase(p.getId()) || p.getId().contains("(main)"))
            {
                if(!p.getId().contains("(main)") && !p.getId().contains("(Previous Page)"))
                {
                    currentPageId = p.getId();
                }
            }
            else
            {
                Logger.getInstance().warn("Page Navigation", "Not allowed to switch to page " + p.getName() + ". Your free pages are already in use. Maximum of 2 pages (including (main)) are accessible in the free base version of Panel Pilot.");
                return;
            }

            previousPagePath = currentPagePath;
            this.notifyPageNavigation(p.getId());
            this.pushPageHistory(this.currentPagePath);

            Logger.getInstance().info("MultipleConnection", "Sending page data to mobile (" + this.deviceIp + ") for Page " + p.getName());

            JSONObject data = new JSONObject();
            data.put("type", "loadPage");
            data.put("pageJson", p.toJson());
            this.sendMessage(data.toString(), false);

            //update the menu state
            MenuState.reset();
            MenuState.update(p.getId(), previousPagePath, this.deviceIp, this.deviceName, this.deviceId != null ? this.deviceId : "");

            //iterate all the buttons and update states and send link them.
            this.notifyPageElements(p);
        }
        else
        {
            Logger.getInstance().warn("MultipleConnection", "Could not send page back, it does not exist. - " + this.currentPagePath);
        }
    }


    public static void updateButtonTitle(Page page, ActionContext ctx, String title)
    {
        PageUpdateThread pu = new PageUpdateThread(null);
        pu.setPageId(page.getId());

        JSONObject data = new JSONObject();
        data.put("type", "updateButtonTitle");
        data.put("btnX", ctx.x);
        data.put("btnY", ctx.y);
        data.put("btnTitle", title);
        data.put("pageTitle", page.getName());

        pu.setPayload(data);
        pu.start();

        if(page != null)
        {
            ButtonList btn = page.getButtonAt(ctx);
            if(btn != null)
            {
                btn.setTitle(title);
            }
        }
    }

    public final void sendImageFile(String pagePath, int x, int y, File imgLocation, String imageName, boolean isIconEditor)
    {
        JSONObject data = new JSONObject();
        data.put("type", "imageUpload");

        JSONObject img = new JSONObject();
        img.put("requiresIconEditorUpgrade", isIconEditor);
        img.put("gridPositionX", x);
        img.put("gridPositionY", y);
        img.put("pagePath", pagePath);
        img.put("imageData", FileIo.toBase64(imgLocation));

        if(isIconEditor)
        {
            if(imageName.startsWith("ia_"))
            {
                img.put("imageName", imageName);
            }
            else
            {
                img.put("imageName", "ia_" + imageName);
            }
        }
        else
        {
            img.put("imageName", imageName);
        }

        data.put("data", img);

        this.sendMessage(data.toString(), false);
    }

    public final void sendImage(int x, int y, String imageName)
    {
        boolean  hasIconEditorUpgrade = false;
        if(this.upgradeStates.get(601) != null)
        {
            hasIconEditorUpgrade = this.upgradeStates.get(601).isEnabled() || this.upgradeStates.get(601).isGranted();
        }

        //send the image if it is either a desktop or $ia_ image.
        if(imageName.startsWith("ia_"))
        {
            if(hasIconEditorUpgrade)
            {
                String imgLoc = ActionDefaults.getResourcesDirectory();
                imgLoc += File.separator + imageName;

                File loc = new File(imgLoc);
                if(loc.exists())
                {
                    this.sendImageFile(currentPagePath, x, y, loc, imageName, true);
                }
            }
        }
        else
        {
            String imgLoc = ActionDefaults.getResourcesDirectory();
            imgLoc += File.separator + imageName;

            File loc = new File(imgLoc);
            if(!loc.exists())
            {
                loc = ImageDecoder.findImage(imageName.replace(".png", "").replace(".jpg", ""));
            }
            if(loc.exists())
            {
                this.sendImageFile(currentPagePath, x, y, loc, imageName, false);
            }
            else
            if(!imageName.isBlank())
            {
                Logger.getInstance().warn("MultipleConnection", "Could not send image to mobile because it does not exist: " + loc.getAbsolutePath() + " (" + imageName + ")");
            }

            if(hasIconEditorUpgrade)
            {
                imgLoc = ActionDefaults.getResourcesDirectory();
                imgLoc += File.separator;
                imgLoc += "ia_" + imageName;

                loc = new File(imgLoc);
                if(loc.exists())
                {
                    this.sendImageFile(currentPagePath, x, y, loc, "ia_" + imageName, true);
                }
            }
        }
    }

    public final HashMap<Integer, UpgradeState> getUpgradeStates()
    {
        return upgradeStates;
    }


    public final boolean hasFreeUpgrade()
    {
        if(this.upgradeStates.get(1) == null)
        {
            return false;
        }
        return this.upgradeStates.get(1).isEnabled();
    }

    public final void sendButtonUpdate(Page page, int x, int y)
    {
        JSONObject data = new JSONObject();
        data.put("type", "updateButton");
        data.put("pagename", page.getName());
        data.put("x", x);
        data.put("y", y);
        data.put("data", page.getButton(x, y).toJson());

        this.sendMessage(data.toString(), false);
    }

    public final void renamePage(String oldPagePath, String newPagePath)
    {
        //Check if page was last sent and if so, update the path to the newPagePath location, so updates happen for new name as necessary.
        if(currentPageId.equalsIgnoreCase(oldPagePath))
        {
            currentPageId = newPagePath;
        }
        if(oldPagePath.equalsIgnoreCase(currentPagePath))
        {
            currentPagePath = newPagePath;
        }
    }

    public final void sendPageBackground(Page page)
    {
        if(this.currentPagePath.equalsIgnoreCase(page.getId()))
        {
            PageUpdateThread pu = new PageUpdateThread(null);
            pu.setPageId(page.getId());

            JSONObject data = new JSONObject();
            data.put("type", "updatePageBackground");
            data.put("btnX", -1);
            data.put("btnY", -1);
            data.put("backgroundImageName", page.getBackgroundImageName());
            data.put("pageTitle", page.getName());

            pu.setPayload(data);
            pu.start();
        }
    }

    public final void onPageDeleted(Page page)
    {
        if(this.currentPagePath.equalsIgnoreCase(page.getId()))
        {
            EventBusHolder.getBus().post(new PageBackgroundEvent(page.getId()));
            EventBusHolder.getBus().post(new PageCleanupEvent(page.getId()));

            page.reload();
        }
    }

    public final int getProtocolVersion()
    {
        return this.protocolVersion;
    }

    public final boolean isDeviceReady()
    {
        if(!this.deviceName.isBlank() && !this.deviceIp.isBlank() && this.deviceType != DeviceType.UNKNOWN)
        {
            return true;
        }

        return false;
    }

    public final TransportType getConnectionType()
    {
        return this.connectionType;
    }

    public final boolean hasDeviceState(String s)
    {
        return this.deviceStates.containsKey(s);
    }

    public final Object getDeviceState(String s)
    {
        return deviceStates.get(s);
    }
}
