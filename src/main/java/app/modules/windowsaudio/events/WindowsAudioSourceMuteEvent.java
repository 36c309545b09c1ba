package app.modules.windowsaudio.events;

import app.core.actions.base.ActionBase;

/**
 * Windows audio event "source is muted".
 */
public class WindowsAudioSourceMuteEvent extends ActionBase {
}
