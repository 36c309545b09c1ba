/*
 * Converts a date/time string from one pattern, locale and zone to another and stores the text in
 * a value chosen by a filter. The constructor seeds the parameters. run() resolves and checks
 * them, parses the input, and picks a conversion path by which fields the parse produced before
 * writing the result. buildPane() builds the editor, whose controls write straight back into the
 * same parameters. Locale tags and zone ids are gathered once at class load into static lists that
 * every instance's choice boxes share.
 */
package app.actions.time;

import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.editor.ActionSource;
import app.core.connection.ConnectionManager;
import app.core.launcher.ActionContext2;
import app.core.localstates.VariableRegistry;
import app.core.logging.Logger;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.desktop.StringUtils;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.gui.values.dialogs.ColorDialog;
import app.gui.values.model.ElementFilter;
import app.main.MainWindow;
import app.upgrade.ActionNotifier;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class DateTimeConvertAction extends ActionBase {

    /**
     * Filled once by the static block below with six integer codes; the set is public and mutable.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Both lists are filled and sorted case-insensitively by the second static block, which must
     * stay below these declarations so the lists exist when it runs.
     */
    private static ArrayList<String> localeTags = new ArrayList<>();
    private static ArrayList<String> zoneIds = new ArrayList<>();

    /**
     * Kept so the dialog callback in buildPane can update the button caption after a value is
     * picked; null until buildPane runs.
     */
    private ActionSource valueButton = null;

    public DateTimeConvertAction() {
        configure();
    }

    /**
     * The zone defaults take the JVM default zone at construction time. Input and output patterns
     * start out identical, so until they are edited a conversion only shifts between zones.
     */
    private void configure() {
        putAttribute("kActionType", "DATE_TIME_CONVERT_ACTION");
        putAttribute("kName", "Convert Date/Time");

        putAttribute("kMN", Messages.getString("DateTimeConvertAction.menu_name"));
        putAttribute("kCI", Integer.valueOf(17005));
        putAttribute("kColorIndex", Integer.valueOf(1));

        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        putAttribute("link_ref", "convert_date_time");

        initParameter("kI", "");
        initParameter("kIF", "yyyy-MM-dd HH:mm:ss");
        initParameter("kIL", defaultLocaleTag());
        initParameter("kIT", ZoneId.systemDefault().getId());

        initParameter("kOF", "yyyy-MM-dd HH:mm:ss");
        initParameter("kOL", defaultLocaleTag());
        initParameter("kOT", ZoneId.systemDefault().getId());

        initParameter("kV", "");
    }

    @Override
    public final String describe() {
        return "Convert Date/Time '" + getParameter("kI") + "' from format '" + getParameter("kIF") + "' to format '" + getParameter("kOF") + "' and store in value";
    }

    @Override
    public final void run(ActionContext2 context) {
        // This check runs before any parameter is read, so without a past connection nothing is
        // parsed or stored.
        if (!ConnectionManager.getInstance().hasEverConnected()) {
            Logger.getInstance().log("Actions", "Could not run the Convert Date/Time action, Pro Upgrade is required for actions using Values. If Pro upgrade active, press refresh on your mobile device.");
            ActionNotifier.notifyUpgradeRequired(new String[] { (String) getAttribute("kMN") });
            return;
        }

        ElementFilter filter;
        // The target is parsed first; if it fails, nothing else is evaluated and no value is
        // written.
        try {
            filter = ElementFilter.parse((String) getParameter("kV"));
        } catch (Exception all) {
            Logger.getInstance().log("Utilities", "Cannot set converted Date/Time to a none existing Value (01)");
            return;
        }

        // Only the input and the two patterns pass through VariableResolver; locale and zone tags
        // are used exactly as stored.
        String input = VariableResolver.resolve((String) getParameter("kI"), context);
        String inputFormat = VariableResolver.resolve((String) getParameter("kIF"), context);
        String outputFormat = VariableResolver.resolve((String) getParameter("kOF"), context);
        String inputLocaleTag = (String) getParameter("kIL");
        String inputZoneId = (String) getParameter("kIT");
        String outputLocaleTag = (String) getParameter("kOL");
        String outputZoneId = (String) getParameter("kOT");

        // Each blank check logs its own message and returns outside the try, leaving the target
        // unchanged.
        if ((input == null) || input.isBlank()) {
            Logger.getInstance().log("Utilities", "Cannot convert Date/Time because the input is empty.");
            return;
        }
        if ((inputFormat == null) || inputFormat.isBlank()) {
            Logger.getInstance().log("Utilities", "Cannot convert Date/Time because the input format is empty.");
            return;
        }
        if ((outputFormat == null) || outputFormat.isBlank()) {
            Logger.getInstance().log("Utilities", "Cannot convert Date/Time because the output format is empty.");
            return;
        }

        try {
            Locale inLocale = Locale.forLanguageTag(inputLocaleTag);
            Locale outLocale = Locale.forLanguageTag(outputLocaleTag);
            // ZoneId.of throws for an unknown id, which the outer catch logs.
            ZoneId inZone = ZoneId.of(inputZoneId);
            ZoneId outZone = ZoneId.of(outputZoneId);

            DateTimeFormatter in = DateTimeFormatter.ofPattern(inputFormat, inLocale);
            DateTimeFormatter out = DateTimeFormatter.ofPattern(outputFormat, outLocale);

            // Surrounding whitespace is trimmed first; a text that does not match the pattern
            // throws DateTimeParseException, which is logged below.
            TemporalAccessor parsed = in.parse(input.trim());
            if (parsed == null) {
                throw new IllegalArgumentException("Parsed Date/Time is empty.");
            }

            String converted;
            // When the pattern carries an offset or zone, the parse yields an instant, so the
            // input zone parameter is ignored. For example, 10:00:00+02:00 with output zone UTC
            // formats as 08:00:00.
            if (parsed.isSupported(ChronoField.INSTANT_SECONDS)) {
                Instant instant = Instant.from(parsed);
                converted = out.format(instant.atZone(outZone));
            }
            else if (hasDate(parsed) && hasTime(parsed)) {
                LocalDateTime localDateTime = LocalDateTime.from(parsed);
                converted = out.format(localDateTime.atZone(inZone).withZoneSameInstant(outZone));
            }
            else if (hasDate(parsed)) {
                LocalDate localDate = LocalDate.from(parsed);
                converted = out.format(localDate.atStartOfDay(inZone).withZoneSameInstant(outZone));
            }
            else if (hasTime(parsed)) {
                LocalTime localTime = LocalTime.from(parsed);
                converted = out.format(localTime);
            }
            else {
                throw new IllegalArgumentException("Input does not contain a usable date or time.");
            }

            // Local values are kept in the action context, all others in the shared registry
            if (filter.getKey().contains("$local{")) {
                // When no context is passed, a new ActionContext2 receives the local value.
                ActionContext2 safeContext = context;
                if (safeContext == null) {
                    safeContext = new ActionContext2();
                }
                safeContext.setLocalValue(filter.getKey(), converted);
            }
            else {
                VariableRegistry.getInstance().setValue(filter.getKey(), converted);
            }
        }
        catch (Exception all) {
            // Bad patterns, zones, parses, formats and storage failures all end here; only the
            // exception message is logged and the target keeps its old content.
            Logger.getInstance().log("Utilities", "Failed to convert Date/Time - " + all.getMessage());
        }
    }

    /**
     * All three fields are required, so a pattern like yyyy-MM with no time matches no branch and
     * run throws.
     */
    private static boolean hasDate(TemporalAccessor temporal) {
        return temporal.isSupported(ChronoField.YEAR) && temporal.isSupported(ChronoField.MONTH_OF_YEAR) && temporal.isSupported(ChronoField.DAY_OF_MONTH);
    }

    /**
     * Hour and minute are both required. A pattern like yyyy-MM-dd HH therefore counts as date
     * only, and its hour is dropped.
     */
    private static boolean hasTime(TemporalAccessor temporal) {
        return temporal.isSupported(ChronoField.HOUR_OF_DAY) && temporal.isSupported(ChronoField.MINUTE_OF_HOUR);
    }

    /**
     * The root locale reports the tag und, which falls back to en-US here.
     */
    private static String defaultLocaleTag() {
        String value = Locale.getDefault().toLanguageTag();
        if ((value == null) || value.isBlank() || value.equalsIgnoreCase("und")) {
            return "en-US";
        }
        return value;
    }

    static {
        // Only tags with a hyphen (language plus region or script) are kept, so bare tags like en
        // are excluded, even though defaultLocaleTag may return one. Duplicates are skipped with a
        // linear contains check.
        for (Locale locale : Locale.getAvailableLocales()) {
            String tag = locale.toLanguageTag();
            if ((tag != null) && !tag.isBlank() && !tag.equalsIgnoreCase("und") && tag.contains("-") && !localeTags.contains(tag)) {
                localeTags.add(tag);
            }
        }
        localeTags.sort(String::compareToIgnoreCase);

        zoneIds.addAll(ZoneId.getAvailableZoneIds());
        zoneIds.sort(String::compareToIgnoreCase);
    }

    @Override
    public final Pane buildPane(int paneWidth, int paneHeight, int viewWidth, int viewHeight, int dxEntry) {
        HBox layout = new HBox();
        VBox boxLeft = new VBox();
        layout.getChildren().add(boxLeft);

        ActionPaneBuilder pane = new ActionPaneBuilder(this);
        pane.addLabel(1, Messages.getString("DateTimeConvertAction.prefix_convert"));
        pane.addTextField(2, (String) getParameter("kI"), value -> setParameter("kI", (String) value));
        pane.addLabel(2, Messages.getString("DateTimeConvertAction.prefix_from_format"));
        pane.addTextField(2, (String) getParameter("kIF"), value -> setParameter("kIF", (String) value));
        pane.addLabel(2, Messages.getString("DateTimeConvertAction.prefix_locale"));
        pane.addStringChoice(2, (String) getParameter("kIL"), localeTags, value -> setParameter("kIL", (String) value));
        pane.addLabel(2, Messages.getString("DateTimeConvertAction.prefix_timezone"));
        pane.addStringChoice(3, (String) getParameter("kIT"), zoneIds, value -> setParameter("kIT", (String) value));
        boxLeft.getChildren().add(pane);

        pane = new ActionPaneBuilder(this, 3, false);
        // A parse failure is ignored here, so an empty or invalid kV just leaves the value button
        // caption empty.
        ElementFilter valueFilter = null;
        try {
            valueFilter = ElementFilter.parse((String) getParameter("kV"));
        } catch (Exception all) {
        }
        pane.addLabel(1, Messages.getString("DateTimeConvertAction.prefix_to_format"));
        pane.addTextField(2, (String) getParameter("kOF"), value -> setParameter("kOF", (String) value));
        pane.addLabel(2, Messages.getString("DateTimeConvertAction.prefix_locale"));
        pane.addStringChoice(2, (String) getParameter("kOL"), localeTags, value -> setParameter("kOL", (String) value));
        pane.addLabel(2, Messages.getString("DateTimeConvertAction.prefix_timezone"));
        pane.addStringChoice(2, (String) getParameter("kOT"), zoneIds, value -> setParameter("kOT", (String) value));
        pane.addLabel(2, Messages.getString("DateTimeConvertAction.prefix_value"));
        // The picker is tinted with the theme's primary and secondary colors for kColorIndex. On
        // selection it stores the element reference string in kV, updates the caption, and only
        // then calls notifyChanged.
        this.valueButton = pane.addValueButton(3, (valueFilter != null) ? valueFilter.getCaption() : "", listener -> {
            String itemColor = ColorUtils.toHex(HueColors.ThemeColors.primaryColor(((Integer) getAttribute("kColorIndex")).intValue()));
            String shadeColor = ColorUtils.toHex(HueColors.ThemeColors.secondaryColor(((Integer) getAttribute("kColorIndex")).intValue()));
            ColorDialog dialog = new ColorDialog(400, 400, itemColor, shadeColor, true, e2 -> {
                setParameter("kV", e2.getElement().getReference().toString());
                String caption = e2.getElement().getCaption();
                this.valueButton.setText(caption);
                notifyChanged(changeSource);
            });
            // The dialog is placed near the button, owned by the main stage, and opened with
            // show(), which returns without waiting for a choice.
            StringUtils.placeNear(dialog, 400, this.valueButton);
            dialog.initOwner(MainWindow.primaryStage);
            dialog.show();
        });

        boxLeft.getChildren().add(pane);

        return layout;
    }
}
