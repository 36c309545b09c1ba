package app.core.launcher;

/**
 * One piece of a tag editor's text: plain text or a tag. A tag with controls also knows the
 * prefix and suffix around its editable value, e.g. "$DateTimeCustom{" and "}".
 */
public final class Segment {
	private final SegmentType type;
	private final String text;
	private final String prefix;
	private final String suffix;
	private final ControlType controlType;

	public Segment(SegmentType type, String text) {
		this(type, text, "", "", null);
	}

	public Segment(SegmentType type, String text, ControlType controlType) {
		this(type, text, "", "", controlType);
	}

	public Segment(SegmentType type, String text, String prefix, String suffix, ControlType controlType) {
		this.type = type;
		this.text = text;
		this.prefix = prefix;
		this.suffix = suffix;
		this.controlType = controlType;
	}

	public SegmentType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public ControlType getControlType() {
		return controlType;
	}
}
