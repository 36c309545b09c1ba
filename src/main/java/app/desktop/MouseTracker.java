/*
 * Reports the pointer position from two sources, a JavaFX Robot and AWT MouseInfo, as one text
 * line.
 */
package app.desktop;

import java.awt.MouseInfo;
import java.awt.Point;

import javafx.scene.robot.Robot;

public final class MouseTracker
{
	private static Robot robot = new Robot();
	public static Point getRobotPosition()
	{
		// The casts truncate fractional coordinates, e.g. 12.7 becomes 12.
		return new Point((int) robot.getMouseX(), (int) robot.getMouseY());
	}
	public static String describePointers()
	{
		Point normal = getRobotPosition();
		// When getPointerInfo returns null, the alternative position is reported as 0,0.
		Point alternative = (MouseInfo.getPointerInfo() != null) ? new Point(MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y) : new Point();
		return "Normal: " + normal.x + "," + normal.y + " - Alternative: " + alternative.x + "," + alternative.y;
	}
}
