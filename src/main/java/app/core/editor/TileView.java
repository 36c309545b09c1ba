/*
 * Renders one launcher tile by stacking a background pane, an icon, a markup text label and a
 * badge row, added in that order so the badges paint on top. applyTheme previews a ButtonTheme
 * with placeholder text, while applyItem configures the tile from a ButtonList: background or
 * upgrade style, border and hover borders, icon loading deferred through Platform.runLater, text
 * font and alignment, and badge counts. updateBadges turns those counts into labels on hover when
 * the preference allows it. setFontFamily and setFontSize only append CSS to the label's inline
 * style, so they must run after applyItem, whose label style reset would discard them.
 */
package app.core.editor;

import app.core.fonts.FontRegistry;
import app.core.fonts.TileFont;
import app.core.loading.LoadingIndicator;
import app.core.utilities.Pref;
import app.desktop.ColorUtils;
import app.desktop.StringUtils;
import app.desktop.UiStyle;
import app.core.launcher.ButtonList;
import app.ui.theme.ButtonTheme;
import app.upgrade.ActionNotifier;
import app.upgrade.UpgradeGroup;
import app.upgrade.style.FramePainter;
import app.upgrade.style.FrameStyle;
import app.upgrade.style.PatternStyle;

import java.awt.Color;
import java.io.File;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextBoundsType;

public final class TileView extends TileBase {
    /**
     * Package-visible; its image is set asynchronously by applyItem and cleared by applyTheme,
     * reset and clearContent.
     */
    final ImageView iconView;
    private final MarkupTextFlow textLabel;
    private Label firstBadge;
    private Label secondBadge;
    private Label thirdBadge;
    /**
     * Besides holding badge labels, this box sized to the whole tile carries the tile's border
     * CSS, which mouse and drag handlers swap between the resting and hover borders.
     */
    final HBox badgeBox;
    /**
     * Last background CSS built by applyTheme or applyItem; a frame-painter upgrade (id 201)
     * paints the background without updating it.
     */
    private String style;
    private final StackPane background = new StackPane();
    /**
     * Read once at construction, so a later preference change only affects newly built tiles.
     */
    final boolean showBadgesOnHover;
    /**
     * Badge counts captured by applyItem and read later by updateBadges; they stay 0 until an item
     * is applied.
     */
    private int firstCount = 0;
    private int secondCount = 0;
    private int thirdCount = 0;
    private boolean bordered = false;
    /**
     * Width from the last applyTheme or applyItem call, used by setFontSize; 100 until one of them
     * runs.
     */
    private int baseWidth = 100;

    public TileView() {
        this.textLabel = new MarkupTextFlow();
        this.badgeBox = new HBox();
        this.style = "";
        this.showBadgesOnHover = Pref.getInstance().isShowBadgesOnHover();
        this.iconView = new ImageView();
        this.getChildren().add(this.background);
        this.getChildren().add(this.iconView);
        this.getChildren().add(this.textLabel);
        this.getChildren().add(this.badgeBox);
        // Starting with an empty badge row means badges appear only on hover.
        if (this.showBadgesOnHover) {
            this.updateBadges(false);
            this.badgeBox.setAlignment(Pos.TOP_RIGHT);
        }
    }

    /**
     * The badge box is sized to the full tile in both apply methods, so its preferred size stands
     * for the tile's.
     */
    @Override
    public final double prefWidth() {
        return this.badgeBox.getPrefWidth();
    }

    @Override
    public final double prefHeight() {
        return this.badgeBox.getPrefHeight();
    }

    /**
     * Does nothing for a null theme; otherwise styles the tile as a preview, always showing the
     * text "Title" and never an icon.
     */
    public final void applyTheme(final ButtonTheme theme, final int prefWidth, final int prefHeight) {
        if (theme != null) {
            this.baseWidth = prefWidth;
            // The smaller tile side drives the corner radius: 8% of it truncated, at least 1px,
            // e.g. 100x80 gives 6px and 10x5 gives 0 raised to 1.
            final int m = (prefWidth > prefHeight) ? prefHeight : prefWidth;
            int cornerRadius;
            if ((cornerRadius = (int) (m * 0.08f)) <= 0) {
                cornerRadius = 1;
            }
            // Offsets are percentages of the tile size, e.g. height 80 with offset 5 gives dy =
            // 4px, later used as top and bottom margin.
            final double dy = prefHeight * 0.01f * theme.getTextVerticalOffset();
            final double dx = prefWidth * 0.01f * theme.getTextHorizontalOffset();
            final String firstColor = ColorUtils.toHex(new Color(theme.getBackgroundColor1()));
            final String secondColor = ColorUtils.toHex(new Color(theme.getBackgroundColor2()));
            UiStyle.setPaneSize(this.background, prefWidth, prefHeight);
            UiStyle.setPaneSize(this.badgeBox, prefWidth, prefHeight);
            if (theme.isBackgroundRoundedCorners()) {
                this.style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + firstColor + ", " + secondColor + ");" + "-fx-background-radius: " + cornerRadius + "px;";
            } else {
                this.style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + firstColor + ", " + secondColor + ");";
            }
            // An invisible background overrides both gradient variants built just above.
            if (!theme.isBackgroundVisible()) {
                this.style = "-fx-background-color: transparent;";
            }
            this.background.setStyle(this.style);
            this.iconView.setImage(null);
            final String text = "Title";
            if (!"Title".trim().isEmpty()) {
                this.textLabel.setTextFill(ColorUtils.toFxColor(new Color(theme.getTextColor())));
                // Base font size is 12% of the width, scaled by textSize/12 unless it is -1: width
                // 100 and size 18 give 12 * 1.5 = 18.
                double fontSize = prefWidth * 0.12;
                if (theme.getTextSize() != -1) {
                    fontSize *= theme.getTextSize() / 12.0f;
                }
                this.textLabel.setFontSize(fontSize);
                this.textLabel.setLineSpacing(0.0);
                // "default" maps to Roboto; a registered font also tightens line spacing by its
                // own amount for this size, and any other name goes through resolveFamily.
                if (!theme.getTextFontFamily().equalsIgnoreCase("default")) {
                    final TileFont tileFont = FontRegistry.find(theme.getTextFontFamily());
                    if (tileFont != null) {
                        this.textLabel.setFontFamily(tileFont.getFamily());
                        this.textLabel.setLineSpacing(-tileFont.getLineSpacing(fontSize));
                    } else {
                        this.textLabel.setFontFamily(FontRegistry.resolveFamily(theme.getTextFontFamily()));
                    }
                } else {
                    this.textLabel.setFontFamily("Roboto");
                }
                this.textLabel.setBoundsType(TextBoundsType.VISUAL);
                this.textLabel.setFixedWidth(prefWidth);
                this.textLabel.setText(text);
                UiStyle.setPaneWidth(this.textLabel, prefWidth);
                // CSS and autosize must run before reading layout bounds, or the height would
                // reflect the previous text and font.
                this.textLabel.applyCss();
                this.textLabel.autosize();
                final double h = Math.ceil(this.textLabel.getLayoutBounds().getHeight());
                // Label height is text height plus both vertical offsets plus 4, grown 4% and
                // capped at the tile height: h 20 and dy 4 give ceil(32 * 1.04) = 34.
                final int newDim = Math.min((int) Math.ceil((h + dy * 2.0 + 4.0) * 1.04), prefHeight);
                UiStyle.setPaneHeight(this.textLabel, newDim);
                this.alignText(theme.getTextAlignment(), theme.getTextPosition(), dy, dx);
            } else {
                this.textLabel.setText("");
            }
            // Position 3 puts text at the bottom and 1 at the top (see getAlignment), so the icon
            // is pushed the other way by 17% of the tile height.
            if (theme.getTextPosition() == 3) {
                StackPane.setMargin(this.iconView, new Insets(0.0, 0.0, prefHeight * 0.17, 0.0));
            } else if (theme.getTextPosition() == 1) {
                StackPane.setMargin(this.iconView, new Insets(prefHeight * 0.17, 0.0, 0.0, 0.0));
            } else {
                StackPane.setMargin(this.iconView, new Insets(0.0, 0.0, 0.0, 0.0));
            }
        }
    }

    /**
     * Does nothing for a null list; otherwise rebuilds every visual part of the tile from the
     * list's settings and replaces the hover and drag handlers.
     */
    @Override
    public final void applyItem(final ButtonList buttonList, final int prefWidth, final int prefHeight, final boolean enableHoverEffects, final float fontSizePercent) {
        if (buttonList != null) {
            this.firstCount = buttonList.getFirstBadgeItems().size();
            this.secondCount = buttonList.getSecondBadgeItems().size();
            // The third badge counts the extras present, so it ranges from 0 to 2.
            this.thirdCount = 0;
            if (buttonList.getFirstExtra() != null) {
                ++this.thirdCount;
            }
            if (buttonList.getSecondExtra() != null) {
                ++this.thirdCount;
            }
            UpgradeGroup upgrade = null;
            // Style ids above 100 select an upgrade group, whose saved state is restored before
            // its selected option is read below.
            if (buttonList.getStyleId() > 100) {
                upgrade = ActionNotifier.find(buttonList.getStyleId());
                upgrade.restoreState(buttonList.getStyleState());
            }
            // Stored so isSelected reports the state of the last applied item.
            this.selected = buttonList.isSelected();
            this.baseWidth = prefWidth;
            final int m = (prefWidth > prefHeight) ? prefHeight : prefWidth;
            int cornerRadius;
            if ((cornerRadius = (int) (m * 0.08f)) <= 0) {
                cornerRadius = 1;
            }
            final double dy = prefHeight * 0.01f * buttonList.getTextVerticalOffset();
            final double dx = prefWidth * 0.01f * buttonList.getTextHorizontalOffset();
            final String firstColor = ColorUtils.toHex(buttonList.getBackgroundColor1());
            final String secondColor = ColorUtils.toHex(buttonList.getBackgroundColor2());
            UiStyle.setPaneSize(this.background, prefWidth, prefHeight);
            UiStyle.setPaneSize(this.badgeBox, prefWidth, prefHeight);
            this.bordered = buttonList.isBordered();
            // Local border CSS for the badge box, distinct from the background style field; it
            // stays empty for unbordered tiles.
            String style = "";
            String color = "transparent";
            if (this.bordered) {
                color = "white";
                // Light backgrounds get a grey border instead of white so the border stays
                // visible.
                if (ColorUtils.isLight(buttonList.getBackgroundColor1())) {
                    color = "#A6ACAF";
                }
                style = "-fx-border-color: " + color + ";-fx-border-width: 3px;";
            }
            String hoverColor = "#FFFFFF";
            if (ColorUtils.isLight(buttonList.getBackgroundColor1())) {
                hoverColor = "#A6ACAF";
            }
            // Hover border is always 3px, even on unbordered tiles.
            String hoverStyle = "-fx-border-color: " + hoverColor + ";-fx-border-width: 3px;";
            // An upgrade style replaces the plain gradient background
            if (upgrade != null) {
                // Upgrade ids 101, 201 and 501 each style the background their own way; any other
                // id leaves the background's previous style untouched.
                if (upgrade.getId() == 101 && upgrade.getSelectedOption() != null) {
                    this.style = FrameStyle.build(upgrade.getSelectedOption(), buttonList, prefWidth, prefHeight, firstColor, secondColor, buttonList.getGradientDirection(), buttonList.isOutlineOnly(), m * 0.5);
                    this.background.setStyle(this.style);
                    final int margin = upgrade.getSelectedOption().getIntSetting("kM", 0);
                    // The option's kM setting is a margin in percent of the smaller side, removed
                    // from both edges: a smaller side of 80 with kM 10 gives 8px, so the
                    // background shrinks by 16px each way.
                    final int mx = (int) (Math.min(prefHeight, prefWidth) * 0.01f * margin);
                    if (mx > 0) {
                        UiStyle.setPaneSize(this.background, prefWidth - (mx << 1), prefHeight - (mx << 1));
                    }
                } else if (upgrade.getId() == 201 && upgrade.getSelectedOption() != null) {
                    FramePainter.paint(upgrade.getSelectedOption(), this.background, prefWidth, prefHeight, buttonList.isOutlineOnly(), firstColor, secondColor, buttonList.getGradientDirection());
                    final int margin = upgrade.getSelectedOption().getIntSetting("kM", 0);
                    int mx;
                    if ((mx = (int) (Math.min(prefHeight, prefWidth) * 0.01f * margin)) > 0) {
                        UiStyle.setPaneSize(this.background, prefWidth - (mx << 1), prefHeight - (mx << 1));
                    }
                } else if (upgrade.getId() == 501 && upgrade.getSelectedOption() != null) {
                    this.style = PatternStyle.build(upgrade.getSelectedOption(), prefWidth, prefHeight, buttonList.getColumnSpan(), buttonList.getRowSpan(), fontSizePercent);
                    this.background.setStyle(this.style);
                }
            } else {
                if (buttonList.isRoundedCorners()) {
                    // Gradient direction 2 runs left to right, 3 runs diagonally, and any other
                    // value runs top to bottom.
                    if (buttonList.getGradientDirection() == 2) {
                        this.style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, " + firstColor + ", " + secondColor + ");" + "-fx-background-radius: " + cornerRadius + "px;";
                    } else if (buttonList.getGradientDirection() == 3) {
                        this.style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + firstColor + ", " + secondColor + ");" + "-fx-background-radius: " + cornerRadius + "px;";
                    } else {
                        this.style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + firstColor + ", " + secondColor + ");" + "-fx-background-radius: " + cornerRadius + "px;";
                    }
                } else if (buttonList.getGradientDirection() == 2) {
                    this.style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, " + firstColor + ", " + secondColor + ");";
                } else if (buttonList.getGradientDirection() == 3) {
                    this.style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + firstColor + ", " + secondColor + ");";
                } else {
                    this.style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + firstColor + ", " + secondColor + ");";
                }
                // Outline-only drops the gradient for a transparent fill with a border in the
                // chosen colour, which is itself transparent when the tile isn't bordered.
                if (buttonList.isOutlineOnly()) {
                    this.style = "-fx-background-color: transparent;-fx-border-width: 3px;-fx-border-color: " + color + ";";
                }
                this.background.setStyle(this.style);
            }
            this.badgeBox.setStyle(style);
            // An effectively final copy lets the handlers below restore the resting border.
            final String finalStyle = style;
            // Without hover effects the previous mouse enter/exit handlers stay in place; reset
            // clears them.
            if (enableHoverEffects) {
                this.setOnMouseEntered(new EventHandler<MouseEvent>() {
                    @Override
                    public final void handle(final MouseEvent event) {
                        TileView.this.badgeBox.setStyle(hoverStyle);
                        if (TileView.this.showBadgesOnHover) {
                            TileView.this.updateBadges(true);
                        }
                    }
                });
                this.setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public final void handle(final MouseEvent event) {
                        TileView.this.badgeBox.setStyle(finalStyle);
                        if (TileView.this.showBadgesOnHover) {
                            TileView.this.updateBadges(false);
                        }
                    }
                });
            }
            // Drag highlighting is installed regardless of enableHoverEffects.
            this.setOnDragEntered(event -> TileView.this.badgeBox.setStyle(hoverStyle));
            this.setOnDragExited(event -> TileView.this.badgeBox.setStyle(finalStyle));
            if (!StringUtils.isBlank(buttonList.getIcon())) {
                // Deferred to a later pulse of the FX thread; a cached copy of the icon takes
                // precedence over the configured path when it exists on disk.
                Platform.runLater(new Runnable() {
                    @Override
                    public final void run() {
                        File iconFile = new File(buttonList.getIconPath());
                        final File downloadedIcon;
                        if ((downloadedIcon = buttonList.getCachedIconFile()).exists()) {
                            iconFile = downloadedIcon;
                        }
                        // Requests a 128x128 image that keeps its aspect ratio, uses smooth
                        // scaling and loads in the background.
                        final Image icon = new Image(iconFile.toURI().toString(), 128.0, 128.0, true, true, true);
                        TileView.this.iconView.setImage(icon);
                        TileView.this.iconView.setCache(true);
                        TileView.this.iconView.setCacheHint(CacheHint.SPEED);
                        // Full-size icons fill the smaller tile side; others take 67% of it, e.g.
                        // 53.6px for a side of 80.
                        if (buttonList.isIconFullSize()) {
                            TileView.this.iconView.setFitWidth(m);
                            TileView.this.iconView.setFitHeight(m);
                        } else {
                            TileView.this.iconView.setFitWidth(m * 0.67);
                            TileView.this.iconView.setFitHeight(m * 0.67);
                        }
                    }
                });
            } else {
                this.iconView.setImage(null);
            }
            final String text = buttonList.getText();
            String labelStyle = "";
            if (text != null && !text.trim().isEmpty()) {
                this.textLabel.setTextFill(ColorUtils.toFxColor(buttonList.getTextColor()));
                this.textLabel.setFixedWidth(prefWidth);
                this.textLabel.setLineSpacing(0.0);
                // Font size is 12% of one column's width; with the default size (-1) it is
                // multiplied back by the span, e.g. width 200 over 2 columns gives 12, then 24. An
                // explicit size scales the per-column value by textSize/12, so it doesn't grow
                // with the span.
                double fontSize = prefWidth / buttonList.getColumnSpan() * 0.12;
                if (buttonList.getTextSize() == -1) {
                    if (buttonList.getColumnSpan() > 1) {
                        fontSize *= buttonList.getColumnSpan();
                    }
                } else {
                    fontSize *= buttonList.getTextSize() / 12.0f;
                }
                this.textLabel.setFontSize(fontSize);
                if (!buttonList.getTextFontFamily().equalsIgnoreCase("default")) {
                    final TileFont tileFont = FontRegistry.find(buttonList.getTextFontFamily());
                    if (tileFont != null) {
                        this.textLabel.setFontFamily(tileFont.getFamily());
                        this.textLabel.setLineSpacing(-tileFont.getLineSpacing(fontSize));
                    } else {
                        this.textLabel.setFontFamily(FontRegistry.resolveFamily(buttonList.getTextFontFamily()));
                    }
                } else {
                    this.textLabel.setFontFamily("Roboto");
                }
                this.textLabel.setBoundsType(TextBoundsType.VISUAL);
                this.textLabel.setFixedWidth(prefWidth);
                this.textLabel.setText(text);
                UiStyle.setPaneWidth(this.textLabel, prefWidth);
                this.textLabel.applyCss();
                this.textLabel.autosize();
                // Negative infinity is Region.USE_PREF_SIZE, pinning the label height to its
                // preferred height instead of the fixed height computed in applyTheme.
                this.textLabel.setMinHeight(Double.NEGATIVE_INFINITY);
                this.textLabel.setMaxHeight(Double.NEGATIVE_INFINITY);
            } else {
                this.textLabel.setText("");
            }
            // Runs even for empty text, so alignment and margins always match the current item.
            this.alignText(buttonList.getTextAlignment(), buttonList.getTextPosition(), dy, dx);
            // Frame option 4 gives the label its own backing colour (setting kC) unless the text
            // sits in the middle (position 2).
            if (upgrade != null && upgrade.getId() == 101 && upgrade.getSelectedOption() != null && upgrade.getSelectedOption().getId() == 4 && buttonList.getTextPosition() != 2) {
                final String color2 = upgrade.getSelectedOption().getStringSetting("kC", "#ffffffff");
                labelStyle += "-fx-background-color: " + color2 + ";";
            }
            // Replaces the label's whole inline style, discarding CSS appended earlier by
            // setFontFamily or setFontSize.
            this.textLabel.setStyle(labelStyle);
            // For full-size icons at positions 1 and 3 no margin is set, so the icon keeps
            // whatever margin it had before.
            if (buttonList.getTextPosition() == 3) {
                if (!buttonList.isIconFullSize()) {
                    StackPane.setMargin(this.iconView, new Insets(0.0, 0.0, prefHeight * 0.17, 0.0));
                }
            } else if (buttonList.getTextPosition() == 1) {
                if (!buttonList.isIconFullSize()) {
                    StackPane.setMargin(this.iconView, new Insets(prefHeight * 0.17, 0.0, 0.0, 0.0));
                }
            } else {
                StackPane.setMargin(this.iconView, new Insets(0.0, 0.0, 0.0, 0.0));
            }
        }
    }

    /**
     * False empties the badge row; true adds a fresh label for each non-zero count in a fixed
     * blue, green and yellow order.
     */
    protected final void updateBadges(final boolean show) {
        if (!show) {
            this.badgeBox.getChildren().clear();
            return;
        }
        if (this.firstCount > 0) {
            (this.firstBadge = new Label(this.firstCount + "")).setStyle("-fx-text-fill: #ffffff;-fx-background-color: #2278d5;-fx-background-radius: 7;-fx-font-size: 10;-fx-alignment: center;-fx-padding: 0 5 0 5;");
            this.badgeBox.getChildren().add(this.firstBadge);
            HBox.setMargin(this.firstBadge, new Insets(2.0, 2.0, 0.0, 0.0));
        }
        if (this.secondCount > 0) {
            (this.secondBadge = new Label(this.secondCount + "")).setStyle("-fx-text-fill: #ffffff;-fx-background-color: #7cab2e;-fx-background-radius: 7;-fx-font-size: 10;-fx-alignment: center;-fx-padding: 0 5 0 5;");
            this.badgeBox.getChildren().add(this.secondBadge);
            HBox.setMargin(this.secondBadge, new Insets(2.0, 2.0, 0.0, 0.0));
        }
        if (this.thirdCount > 0) {
            (this.thirdBadge = new Label(this.thirdCount + "")).setStyle("-fx-text-fill: #ffffff;-fx-background-color: #b59e01;-fx-background-radius: 7;-fx-font-size: 10;-fx-alignment: center;-fx-padding: 0 5 0 5;");
            this.badgeBox.getChildren().add(this.thirdBadge);
            HBox.setMargin(this.thirdBadge, new Insets(2.0, 2.0, 0.0, 0.0));
        }
    }

    /**
     * Codes 4 and 6 mean left and right, anything else centre; the same offsets are applied on
     * opposite sides, so the label's usable area shrinks symmetrically.
     */
    private void alignText(final int textHAlign, final int textVAlign, final double dy, final double dx) {
        if (textHAlign == 4) {
            this.textLabel.setTextAlignment(TextAlignment.LEFT);
        } else if (textHAlign == 6) {
            this.textLabel.setTextAlignment(TextAlignment.RIGHT);
        } else {
            this.textLabel.setTextAlignment(TextAlignment.CENTER);
        }
        StackPane.setAlignment(this.textLabel, getAlignment(textHAlign, textVAlign));
        StackPane.setMargin(this.textLabel, new Insets(dy, dx, dy, dx));
    }

    /**
     * Vertical code 1 means top and 3 bottom, anything else centre, e.g. (6, 3) gives BOTTOM_RIGHT
     * and (5, 2) gives CENTER.
     */
    private static Pos getAlignment(final int textHAlign, final int textVAlign) {
        if (textHAlign == 4) {
            if (textVAlign == 1) {
                return Pos.TOP_LEFT;
            }
            return (textVAlign == 3) ? Pos.BOTTOM_LEFT : Pos.CENTER_LEFT;
        } else if (textHAlign == 6) {
            if (textVAlign == 1) {
                return Pos.TOP_RIGHT;
            }
            return (textVAlign == 3) ? Pos.BOTTOM_RIGHT : Pos.CENTER_RIGHT;
        } else {
            if (textVAlign == 1) {
                return Pos.TOP_CENTER;
            }
            return (textVAlign == 3) ? Pos.BOTTOM_CENTER : Pos.CENTER;
        }
    }

    /**
     * Clears the icon and the mouse handlers; drag enter/exit handlers stay until the next
     * applyItem replaces them.
     */
    @Override
    public final void reset() {
        super.reset();
        this.iconView.setImage(null);
        this.setOnMouseDragged(null);
        this.setOnMousePressed(null);
        this.setOnMouseReleased(null);
        this.setOnMouseEntered(null);
        this.setOnMouseExited(null);
    }

    @Override
    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * Also returns this tile's page and slot to the loading indicator.
     */
    @Override
    public final void clearContent() {
        this.iconView.setImage(null);
        this.textLabel.setText("");
        LoadingIndicator.getInstance().release(this.pageIndex, this.slotIndex);
    }

    /**
     * Appends a font-family rule, which overrides earlier ones because later inline declarations
     * win; an unregistered family leaves the style unchanged, and repeated calls keep lengthening
     * the string.
     */
    public final void setFontFamily(final String family) {
        final String currentStyle = this.textLabel.getStyle();
        if (!family.equalsIgnoreCase("default")) {
            final TileFont tileFont = FontRegistry.find(family);
            if (tileFont == null) {
                return;
            }
            this.textLabel.setStyle(currentStyle + "-fx-font-family: '" + tileFont.getFamily() + "';");
        } else {
            this.textLabel.setStyle(currentStyle + "-fx-font-family: 'Roboto', Arial, sans-serif;");
        }
    }

    /**
     * Uses the width of the last apply call without dividing by column span: width 100 with size
     * 24 gives 12 * 2 = 24.
     */
    public final void setFontSize(final int textSize) {
        final String style = this.textLabel.getStyle();
        double fontSize = this.baseWidth * 0.12;
        if (textSize != -1) {
            fontSize *= textSize / 12.0f;
        }
        this.textLabel.setStyle(style + "-fx-font-size:" + fontSize + ";");
    }
}
