package app.hue;

import app.core.logging.Logger;
import app.frames.Messages;

public class HueSource
{
    private String title = "";
    protected String id = "";

    // Sensor data
    private double temperature = 0;
    private int lightLevel = 0;
    private boolean hasTemperature = false;
    private boolean hasMotion = false;
    private boolean hasLightLevel = false;
    private boolean enabled = true;
    private boolean reachable = true;
    private boolean valid = true;

    public static final HueSource SENSORS_HEADER;
    public static final HueSource ROOMS_HEADER;

    static
    {
        SENSORS_HEADER = new HueSource();
        String t = "-= " + Messages.getString("Hue.generic.sensors").toUpperCase() + " =-";

        SENSORS_HEADER.title = t;

        ROOMS_HEADER = new HueSource();
        t = "-= " + Messages.getString("Hue.generic.rooms").toUpperCase() + " =-";

        ROOMS_HEADER.title = t;
    }

    @Override
    public String toString()
    {
        return this.title;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final void setTitle(String t)
    {
        this.title = t;
    }

    public final String getId()
    {
        return this.id;
    }

    public final void setId(String i)
    {
        this.id = i;
    }

    public final boolean hasTemperature()
    {
        return this.hasTemperature;
    }

    public final void setHasTemperature(boolean h)
    {
        this.hasTemperature = h;
    }

    public final boolean hasMotion()
    {
        return this.hasMotion;
    }

    public final void setHasMotion(boolean h)
    {
        this.hasMotion = h;
    }

    public final boolean hasLightLevel()
    {
        return this.hasLightLevel;
    }

    public final void setHasLightLevel(boolean h)
    {
        this.hasLightLevel = h;
    }

    public final boolean isEnabled()
    {
        return this.enabled;
    }

    public final void setEnabled(boolean e)
    {
        this.enabled = e;
    }

    public final boolean isReachable()
    {
        return this.reachable;
    }

    public final boolean isValid()
    {
        return this.valid;
    }

    public final double getTemperature()
    {
        return this.temperature;
    }

    public final void setTemperature(double t)
    {
        this.temperature = t;
    }

    public final int getLightLevel()
    {
        return this.lightLevel;
    }

    public final void setLightLevel(int level)
    {
        this.lightLevel = level;
    }

    // The light level for a source that reports one, otherwise the temperature in whole degrees
    public final int getValue()
    {
        return this.hasLightLevel ? this.lightLevel : (int) this.temperature;
    }

    public String typeName()
    {
        return "Generic Source";
    }

    public boolean isUsable()
    {
        return true;
    }

    public final void reportStatus()
    {
        String message = this.typeName() + " '" + this.title + "'"
                + " [hasMotion] "
                + (this.hasMotion ? "Yes" : "No")
                + " [hasLightLevel] "
                + (this.hasLightLevel ? "Yes" : "No")
                + " [hasTemperature] "
                + (this.hasTemperature ? "Yes" : "No")
                + ((this.enabled) ? "" : " (but disabled)");

        Logger.getInstance().log("Philips Hue", message);
    }
}
