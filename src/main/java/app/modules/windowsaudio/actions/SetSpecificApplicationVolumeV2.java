package app.modules.windowsaudio.actions;

import app.core.actions.base.ActionBase;

/**
 * Windows audio: set one application's volume (a slider).
 */
public class SetSpecificApplicationVolumeV2 extends ActionBase {
}
