package app.core.editor;

import app.plugins.twitch.PluginRegistry;
import app.core.launcher.Segment;
import app.core.state.State;
import app.desktop.ImageLoader;
import app.desktop.StringUtils;
import app.desktop.UiStyle;
import app.plugins.MenuState;
import app.frames.Messages;
import app.frames.TagEditDialog;
import app.main.MainWindow;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

import org.json.JSONObject;

/**
 * Chip that shows a "$local2{name{body}}" tag from its owner segment, with an editable body field
 * and a close button.
 */
public final class TagChip extends HBox {

    /** What a chip of a tag editor reports: edits go out as onTokenJsonChanged, close as onDelete. */
    public interface JsonTagCallback extends TagChipListener {
        void onDelete(TagChip tag);

        void onEditStart(TagChip tag);

        void onTokenJsonChanged(TagChip tag, String newJson);

        void onTokenSelectorChanged(TagChip tag, String newJson);

        @Override
        default void onChipEdited(TagChip chip) {
            onTokenJsonChanged(chip, chip.toTagText());
        }

        @Override
        default void onChipClicked(TagChip chip) {
            onDelete(chip);
        }
    }

    private State source;
    private Segment owner;
    private Label label = new Label();
    private Button closeButton = new Button();
    private MenuContext tagBody = null;
    private String backgroundColor = "";
    private String tagValue = "";
    private String displayText = "";
    private Image icon = null;
    private String tagName = "";
    private JSONObject structure = null;

    public TagChip(Segment _owner, int _index, TagChipListener listener, String backgroundColor, String tagValue) {
        owner = _owner;
        displayText = "Unknown Tag";
        this.backgroundColor = backgroundColor;
        this.tagValue = tagValue;
        String s_body = "";
        // $local2{key{value}}
        JSONObject o;
        // Only the first "$local2{" prefix is removed, so "$local2{mode{body}}" becomes
        // "mode{body}}" and mode is everything before the first '{'.
        String ph = owner.getText().replace("$local2{", "");
        int d = ph.indexOf("{");
        // With no '{' after the prefix the chip keeps "Unknown Tag", an empty body and a null
        // structure.
        if (d >= 0) {
            // t is searched from the start of the stripped text, so a body containing "}}" is cut
            // at its first occurrence; a tag never closed runs to the end of the text.
            int t = ph.indexOf("}}");
            if (t < 0) t = ph.length();
            String mode = ph.substring(0, d);
            // Mode is matched without regard to case, but the built-in cases store a fixed
            // spelling while plugin tags keep the mode as written.
            switch (mode.toLowerCase()) {
            case "twitchpollchoices":
                this.tagName = "TwitchPollChoices";
                this.displayText = Messages.getString("Twitch.local_poll_choices");
                s_body = ph.substring(mode.length() + 1, t);
                structure = PluginRegistry.pollChoicesStructure;
                break;
            case "twitchpredictionoutcomes":
                this.tagName = "TwitchPredictionOutcomes";
                this.displayText = Messages.getString("Twitch.local_prediction_outcomes");
                s_body = ph.substring(mode.length() + 1, t);
                structure = PluginRegistry.predictionOutcomesStructure;
                break;
            default:
                String smode = (ph = owner.getText().replace("$local2{", "")).substring(0, ph.indexOf("{"));
                // If the lookup finds a plugin tag, its name and structure are used and the break
                // skips the unknown-tag fallback below.
                if ((o = MenuState.getInstance().findPluginTag(smode)) != null) {
                    this.tagName = mode;
                    this.displayText = o.optString("name", "Unknown Plugin Tag");
                    s_body = ph.substring(mode.length() + 1, t);
                    structure = o.optJSONObject("structure");
                    break;
                }
                this.tagName = mode;
                this.displayText = "Unknown Plugin Tag";
                s_body = ph.substring(mode.length() + 1, t);
                // Unknown modes get an empty structure, so the edit dialog has no fields to
                // describe.
                structure = new JSONObject();
            }
        }

        String style = "-fx-background-radius: 10;-fx-cursor: hand;";
        style += "-fx-background-color: " + backgroundColor + ";";
        setStyle(style);
        label.setUserData(301);
        label.setText(displayText);
        label.setStyle("-fx-text-fill: #ffffff;");
        label.setFont(new Font("Roboto", 13));
        label.setPadding(new Insets(0, 0, 2, 10));
        tagBody = new MenuContext(arg -> {
            // The dialog gets the current body text and the colour given at construction.
            TagEditDialog dialog = new TagEditDialog(400, 400, tagBody.getInput().getText(), this.backgroundColor, structure, value -> {
                // Writing back into the field is what changes the result of toTagText, because
                // that method reads the field.
                tagBody.setInputText(value);
                new StringBuilder("$local2{").append(tagName).append("{").append(value).append("}}");
                listener.onChipEdited(TagChip.this);
            });
            StringUtils.positionNear(dialog, 400, tagBody);
            dialog.initOwner(MainWindow.primaryStage);
            dialog.show();
        });
        tagBody.setColors("#00000044", backgroundColor);
        tagBody.setInputText(s_body);
        // Focus is deferred until the chip has been added to a scene.
        Platform.runLater(()->{
            tagBody.focusField();
        });
        HBox.setMargin(tagBody, new Insets(2, 0, 3, 4));
        closeButton.setOnAction(event -> {
            if (listener != null) {
                listener.onChipClicked(TagChip.this);
            }
        });
        closeButton.setStyle("-fx-background-color: transparent;");
        closeButton.setGraphic(new ImageView(ImageLoader.getInstance().getImage("icon_close.png", 14, 14)));
        closeButton.setPadding(new Insets(0, 0, 2, 0));
        UiStyle.setPaneHeight(this, 22);
        UiStyle.setControlHeight(label, 22);
        UiStyle.setButtonSize(closeButton, 22, 22);
        // icon is never assigned here, so no icon view is added in this constructor.
        if (icon != null) {
            getChildren().add(new ImageView(icon));
        }
        getChildren().addAll(label, tagBody, closeButton);
    }

    /**
     * Rebuilds the tag from the current field text, so edits typed into the field appear here.
     */
    public String toTagText() {
        if (owner != null) {
            String val = "$local2{" + tagName
                + "{" + tagBody.getInput().getText() + "}}";
            return val;
        }
        // Reached only when owner is null, which the constructor does not allow because it calls
        // owner.getText().
        if (source != null) {
            return source.getPlaceholder();
        }
        return displayText;
    }
}
