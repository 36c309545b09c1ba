package app.hue;

import app.desktop.StringUtils;
import app.frames.Messages;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class HueLight implements Comparable
{
    public String id;
    public String deviceType;
    public String name;
    public String parentId;
    public int lightType; // 1 = Light/Bulb, 2 = Room, 3 = Zone

    // Advanced data
    private boolean on = false;
    private double x = -1;
    private double y = -1;
    private double brightness = 1.0;

    public HueLight(String id, String name, String parentId, int lightType)
    {
        this.id = id;
        this.name = name;
        this.lightType = lightType;
    }

    public HueLight() { }

    public HueLight(String deviceType, String id, String name, String parentId, int type)
    {
        this.deviceType = deviceType;
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.lightType = type;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public static String typeLabel(int type)
    {
        switch (type)
        {
            case 1 : return Messages.getString("Option.Hue_type_light");
            case 2 : return Messages.getString("Option.Hue_type_room");
            case 3 : return Messages.getString("Option.Hue_type_zone");
        }

        return "";
    }

    public static int typeCode(String label)
    {
        if (label.equalsIgnoreCase(Messages.getString("Option.Hue_type_light")))
            return 1;
        else if (label.equalsIgnoreCase(Messages.getString("Option.Hue_type_room")))
            return 2;
        else if (label.equalsIgnoreCase(Messages.getString("Option.Hue_type_zone")))
            return 3;

        return 1;
    }

    // --- Getters & Setters ---

    public final boolean isOn()
    {
        return this.on;
    }

    public final void setOn(final boolean newState)
    {
        this.on = newState;
    }

    public final void setX(final double new_x)
    {
        this.x = new_x;
    }

    public final void setY(final double new_y)
    {
        this.y = new_y;
    }

    public final void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    public final void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    // The Hue icon, the same for every type; the type only picks the row it is shown in
    public static ImageView icon(int type)
    {
        return new ImageView(HueManager.icon);
    }

    public static Image iconOnOff(boolean on)
    {
        return HueManager.icon;
    }

    public final String getColor()
    {
        return toHex();
    }

    public final double getBrightness()
    {
        return this.brightness;
    }

    public final void setBrightness(final double newBrightness)
    {
        this.brightness = newBrightness;
    }

    public final String toHex()
    {
        // xy to RGB conversion

        double x = this.x;
        double y = this.y;

        // Avoid division by zero
        if (y <= 0.0)
            return "#000000";

        double Y = 1.0;
        double X = (Y / y) * x;
        double Z = (Y / y) * (1 - x - y);

        // XYZ to linear RGB
        double r = (X * 3.2406) - 1.5372 - (Z * 0.4986);
        double g = (X * -0.9689) + 1.8758 + (Z * 0.0415);
        double b = (X * 0.0557) - 0.2040 + (Z * 1.0570);

        // Clamp negative values
        r = Math.max(0.0, r);
        g = Math.max(0.0, g);
        b = Math.max(0.0, b);

        // Normalize if above 1
        double max = Math.max(r, Math.max(g, b));

        if (max > 1.0)
        {
            r /= max;
            g /= max;
            b /= max;
        }

        // Gamma correction
        r = (r <= 0.0031308) ? 12.92 * r : 1.055 * Math.pow(r, 1.0 / 2.4) - 0.055;
        g = (g <= 0.0031308) ? 12.92 * g : 1.055 * Math.pow(g, 1.0 / 2.4) - 0.055;
        b = (b <= 0.0031308) ? 12.92 * b : 1.055 * Math.pow(b, 1.0 / 2.4) - 0.055;

        // Convert to 0-255
        int red = (int) Math.round(clamp01(r) * 255.0);
        int green = (int) Math.round(clamp01(g) * 255.0);
        int blue = (int) Math.round(clamp01(b) * 255.0);

        return String.format("#%02X%02X%02X",red,green,blue);
    }

    private static double clamp01(double v)
    {
        return Math.max(0.0, Math.min(1.0, v));
    }

    @Override
    public int compareTo(Object l)
    {
        HueLight light = (HueLight) l;

        if (StringUtils.isBlank(this.name) || StringUtils.isBlank(light.name))
            return 0;

        return this.name.toLowerCase().compareTo(light.name.toLowerCase());
    }
}
