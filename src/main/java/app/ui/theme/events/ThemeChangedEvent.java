package app.ui.theme.events;

/**
 * Posted when a setting of a button theme changed, so previews can be redrawn.
 */
public final class ThemeChangedEvent {
}
