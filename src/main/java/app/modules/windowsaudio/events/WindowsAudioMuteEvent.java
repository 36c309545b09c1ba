package app.modules.windowsaudio.events;

import app.core.actions.base.ActionBase;

/**
 * Windows audio event "device is muted".
 */
public class WindowsAudioMuteEvent extends ActionBase {
}
