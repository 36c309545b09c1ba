package app.core.editor;

/**
 * An editor control that shows a text (read by ActionUtils.describeNodes).
 */
public interface TextSink {
	String getText();
}
