package app.core.localstates;

/**
 * Prefixes of the Value keys that streaming sources report (a VLC source's play state, a source
 * filter's colour) and the two values of an on/off state.
 */
public enum StateIds {

	VLC_STATE("STATE_ID_VLC_PREFIX"),
	COLOR_STATE("STATE_ID_COLOR_PREFIX");

	public static final String VALUE_ON = "on";
	public static final String VALUE_OFF = "off";

	public final String prefix;

	StateIds(String prefix) {
		this.prefix = prefix;
	}
}
