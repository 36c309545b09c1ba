/*
 * Declares the state keys for Lightroom data as public constants. One group is written by
 * LightroomConnection.handleMessage() into the variable registry through stateName, and a matching
 * LOCAL_ group is put into event contexts through contextName. Each key pairs an identifier, a
 * label looked up through Messages and a placeholder string; the global group uses $Lr...
 * placeholders while the local group uses $local{...}. Because the labels are fetched in static
 * initializers, they are resolved once, in the language active when the class is first used.
 */
package app.lightroom;

import app.core.localstates.StateKey;
import app.frames.Messages;

/**
 * Holds only constants. Each global key that has a local twin shares its Messages label, so both
 * show the same text.
 */
public final class LightroomState {
	
	// ----------- OVERALL STATE, SET FROM LIGHTROOM
	
	/** Current active lightroom module. */
	public static final StateKey CURRENT_MODULE = new StateKey("LR_CURRENT_MODULE", Messages.getString("Lightroom.state.current_module"), "$Lr_current_module");
	
	/** Active catalog. */
	public static final StateKey CURRENT_CATALOG = new StateKey("LR_CURRENT_CATALOG", Messages.getString("Lightroom.state.current_catalog"), "$Lr_current_catalog");
	
	/** Currently selected photos path, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_PATH = new StateKey("LR_PHOTO_INFO_PATH", Messages.getString("Lightroom.state.photo_info_path"), "$LrPhotoPath");
	
	/** Currently selected photos width, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_WIDTH = new StateKey("LR_PHOTO_INFO_WIDTH", Messages.getString("Lightroom.state.photo_info_width"), "$LrPhotoWidth");
	
	/** Currently selected photos height, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_HEIGHT = new StateKey("LR_PHOTO_INFO_HEIGHT", Messages.getString("Lightroom.state.photo_info_height"), "$LrPhotoHeight");
	
	/** Currently selected photos rating, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_RATING = new StateKey("LR_PHOTO_INFO_RATING", Messages.getString("Lightroom.state.photo_info_rating"), "$LrPhotoRating");
	
	/** Currently selected photos aspect-ratio, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_ASPECT_RATIO = new StateKey("LR_PHOTO_INFO_ASPECT_RATIO", Messages.getString("Lightroom.state.photo_info_aspect_ratio"), "$LrPhotoAspectRatio");
	
	/** Currently selected photos shutter-speed, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_SHUTTER_SPEED = new StateKey("LR_PHOTO_INFO_SHUTTER_SPEED", Messages.getString("Lightroom.state.photo_info_shutter_speed"), "$LrPhotoShutterSpeed");
	
	/** Currently selected photos aperture-value, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_APERTURE = new StateKey("LR_PHOTO_INFO_APERTURE", Messages.getString("Lightroom.state.photo_info_aperture"), "$LrPhotoAperture");
	
	/** Currently selected photos focal length, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_FOCAL_LENGTH = new StateKey("LR_PHOTO_INFO_FOCAL_LENGTH", Messages.getString("Lightroom.state.photo_info_focal_length"), "$LrPhotoFocalLength");
	
	/** Currently selected photos altitude, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_GPS_ALTITUDE = new StateKey("LR_PHOTO_INFO_GPS_ALTITUDE", Messages.getString("Lightroom.state.photo_info_gps_altitude"), "$LrPhotoGpsAltitude");
	
	/** Currently selected photos latitude, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_GPS_LATITUDE = new StateKey("LR_PHOTO_INFO_GPS_LATITUDE", Messages.getString("Lightroom.state.photo_info_gps_latitude"), "$LrPhotoGpsLatitude");
	
	/** Currently selected photos longitude, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_GPS_LONGITUDE = new StateKey("LR_PHOTO_INFO_GPS_LONGITUDE", Messages.getString("Lightroom.state.photo_info_gps_longitude"), "$LrPhotoGpsLongitude");
	
	/** Currently selected photos keywords, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_KEYWORDS = new StateKey("LR_PHOTO_INFO_KEYWORDS", Messages.getString("Lightroom.state.photo_info_keywords"), "$LrPhotoKeywords");
	
	/** Currently selected photos file format, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_FILE_FORMAT = new StateKey("LR_PHOTO_INFO_FILE_FORMAT", Messages.getString("Lightroom.state.photo_info_fileformat"), "$LrPhotoFileFormat");
	
	/** Currently selected photos date-time, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_DATETIME = new StateKey("LR_PHOTO_INFO_DATETIME", Messages.getString("Lightroom.state.photo_info_datetime"), "$LrPhotoDatetime");
	
	/** Currently selected photos is-virtual-copy, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_IS_VIRTUAL_COPY = new StateKey("LR_PHOTO_INFO_IS_VIRTUAL_COPY", Messages.getString("Lightroom.state.photo_info_is_virtual_copy"), "$LrPhotoIsVirtualCopy");
	
	/** Currently selected photos iso, retrieved from lightroom. */
	public static final StateKey PHOTO_INFO_ISO = new StateKey("LR_PHOTO_INFO_ISO", Messages.getString("Lightroom.state.photo_info_iso"), "$LrPhotoISO");
	
	// ----------- LOCAL STATES, ATTACHED TO EVENT CONTEXTS
	
	public static final StateKey LOCAL_CURRENT_MODULE = new StateKey(Driver.local, "local_lightroom_current_module", Messages.getString("Lightroom.state.current_module"), "$local{LrCurrentModule}");
	
	/**
	 * Receives the photo path, or "-" when the JSON has no path field.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_PATH = new StateKey("LR_LOCAL_PHOTO_INFO_PATH", Messages.getString("Lightroom.state.photo_info_path"), "$local{LrPhotoPath}");
	
	/**
	 * Holds the width as text, or "0" when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_WIDTH = new StateKey("LR_LOCAL_PHOTO_INFO_WIDTH", Messages.getString("Lightroom.state.photo_info_width"), "$local{LrPhotoWidth}");
	
	/**
	 * Holds the height as text, or "0" when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_HEIGHT = new StateKey("LR_LOCAL_PHOTO_INFO_HEIGHT", Messages.getString("Lightroom.state.photo_info_height"), "$local{LrPhotoHeight}");
	
	/**
	 * Holds the rating as text, or "-1" when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_RATING = new StateKey("LR_LOCAL_PHOTO_INFO_RATING", Messages.getString("Lightroom.state.photo_info_rating"), "$local{LrPhotoRating}");
	
	/**
	 * Holds the ratio in Java's double-to-string form, e.g. "1.5", or "-" when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_ASPECT_RATIO = new StateKey("LR_LOCAL_PHOTO_INFO_ASPECT_RATIO", Messages.getString("Lightroom.state.photo_info_aspect_ratio"), "$local{LrPhotoAspectRatio}");
	
	/**
	 * Holds the double from the JSON as text, or the localized unknown text when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_SHUTTER_SPEED = new StateKey("LR_LOCAL_PHOTO_INFO_SHUTTER_SPEED", Messages.getString("Lightroom.state.photo_info_shutter_speed"), "$local{LrPhotoShutterSpeed}");
	
	/**
	 * An aperture of 4 arrives as "4.0"; a missing one gives the localized unknown text.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_APERTURE = new StateKey("LR_LOCAL_PHOTO_INFO_APERTURE", Messages.getString("Lightroom.state.photo_info_aperture"), "$local{LrPhotoAperture}");
	
	/**
	 * Holds the focal length in double form, or the localized unknown text when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_FOCAL_LENGTH = new StateKey("LR_LOCAL_PHOTO_INFO_FOCAL_LENGTH", Messages.getString("Lightroom.state.photo_info_focal_length"), "$local{LrPhotoFocalLength}");
	
	/**
	 * GPS altitude in double form, or "-" when the photo has none.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_GPS_ALTITUDE = new StateKey("LR_LOCAL_PHOTO_INFO_GPS_ALTITUDE", Messages.getString("Lightroom.state.photo_info_gps_altitude"), "$local{LrPhotoGpsAltitude}");
	
	/**
	 * GPS latitude in double form, or "-" when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_GPS_LATITUDE = new StateKey("LR_LOCAL_PHOTO_INFO_GPS_LATITUDE", Messages.getString("Lightroom.state.photo_info_gps_latitude"), "$local{LrPhotoGpsLatitude}");
	
	/**
	 * GPS longitude in double form, or "-" when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_GPS_LONGITUDE = new StateKey("LR_LOCAL_PHOTO_INFO_GPS_LONGITUDE", Messages.getString("Lightroom.state.photo_info_gps_longitude"), "$local{LrPhotoGpsLongitude}");
	
	/**
	 * Keywords with their last character trimmed, or an empty string when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_KEYWORDS = new StateKey("LR_LOCAL_PHOTO_INFO_KEYWORDS", Messages.getString("Lightroom.state.photo_info_keywords"), "$local{LrPhotoKeywords}");
	
	/**
	 * The file format string exactly as sent, or the localized unknown text.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_FILE_FORMAT = new StateKey("LR_LOCAL_PHOTO_INFO_FILE_FORMAT", Messages.getString("Lightroom.state.photo_info_fileformat"), "$local{LrPhotoFileFormat}");
	
	/**
	 * The date-time string is passed through unchanged, or "-" when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_DATETIME = new StateKey("LR_LOCAL_PHOTO_INFO_DATETIME", Messages.getString("Lightroom.state.photo_info_datetime"), "$local{LrPhotoDatetime}");
	
	/**
	 * Always "true", "false" or "-".
	 */
	public static final StateKey LOCAL_PHOTO_INFO_IS_VIRTUAL_COPY = new StateKey("LR_LOCAL_PHOTO_INFO_IS_VIRTUAL_COPY", Messages.getString("Lightroom.state.photo_info_is_virtual_copy"), "$local{LrPhotoIsVirtualCopy}");
	
	/**
	 * The ISO value as integer text, or "-" when absent.
	 */
	public static final StateKey LOCAL_PHOTO_INFO_ISO = new StateKey("LR_LOCAL_PHOTO_INFO_ISO", Messages.getString("Lightroom.state.photo_info_iso"), "$local{LrPhotoISO}");
	
}
