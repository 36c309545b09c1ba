/*
 * Declares an empty public class with no fields or methods.
 */
package app.hue.util;

public class Marker {
	
}
