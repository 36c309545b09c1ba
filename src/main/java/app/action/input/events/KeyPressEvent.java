package app.action.input.events;

/**
 * Asks the Linux services to press a key down (no release): the key's kind (its virtual-key
 * code), its name and its level.
 */
public class KeyPressEvent {

	private final byte kind;
	private final String key;
	private final int level;

	public KeyPressEvent(byte kind, String key, int level) {
		this.kind = kind;
		this.key = key;
		this.level = level;
	}

	public byte getKind() {
		return kind;
	}

	public String getKey() {
		return key;
	}

	public int getLevel() {
		return level;
	}
}
