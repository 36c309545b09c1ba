package app.core.analysis;

import org.json.JSONObject;

public final class Suggestion {

    private int percent = 0;
    private String title = "";
    private String description = "";

    /**
     * 0 = Unknown / undetermined
     * 1 = Hotkey
     * 2 = Button
     * 3 = CLI Command
     */
    private int type = 0;

    /** The button a Button or CLI suggestion sets up, as JsonSectionBuilder builds it. */
    private JSONObject button;

    /**
     * A new Suggestion starts at 0 percent, empty title and description, type 0 and an empty
     * button.
     */
    public Suggestion() {
        this.button = new JSONObject();
    }

    public final JSONObject getButton() {
        return this.button;
    }
    public final void setButton(JSONObject button) {
        this.button = button;
    }

    /**
     * @return a %-value between 0 and 100.
     */
    public final int getPercent() {
        return this.percent;
    }
    /**
     * @param percent a %-value between 0 and 100.
     */
    public final void setPercent(int percent) {
        // clamp
        percent = Math.max(0, Math.min(100, percent));

        this.percent = percent;
    }

    public final String getTitle() {
        return this.title;
    }
    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return this.description;
    }
    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setType(int type) {
        this.type = type;
    }
    /**
     * Any type outside 0 to 3 maps to "???" instead of throwing.
     */
    public final String typeName() {
        return switch (this.type) {
            case 0 -> "Undetermined";
            case 1 -> "Hotkey";
            case 2 -> "Button";
            case 3 -> "CLI";
            default -> "???";
        };
    }
}
