package app.actions.time;

import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.editor.ActionSource;
import app.core.connection.ConnectionManager;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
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

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class SecondsToTimeAction extends ActionBase {

    private static final BigInteger SECONDS_PER_MINUTE = BigInteger.valueOf(60);
    private static final BigInteger SECONDS_PER_HOUR = BigInteger.valueOf(3600);
    private static final BigInteger SECONDS_PER_DAY = BigInteger.valueOf(86400);
    private static final BigInteger SECONDS_PER_WEEK = BigInteger.valueOf(604800);
    private static final BigInteger SECONDS_PER_YEAR = BigInteger.valueOf(31536000);

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    private static ArrayList<ChoiceOption> formatOptions = new ArrayList<>();

    static {
        formatOptions.add(new ChoiceOption(0, Messages.getString("SecondsToTimeAction.format.time")));
        formatOptions.add(new ChoiceOption(1, Messages.getString("SecondsToTimeAction.format.written_time")));
        formatOptions.add(new ChoiceOption(2, Messages.getString("SecondsToTimeAction.format.minutes")));
        formatOptions.add(new ChoiceOption(3, Messages.getString("SecondsToTimeAction.format.hours")));
    }

    private ActionSource valueButton = null;

    public SecondsToTimeAction() {
        configure();
    }

    private void configure() {
        putAttribute("kActionType", "SECONDS_TO_TIME_ACTION");
        putAttribute("kName", "Convert Seconds");

        putAttribute("kMN", Messages.getString("SecondsToTimeAction.menu_name"));
        putAttribute("kCI", Integer.valueOf(17005));
        putAttribute("kColorIndex", Integer.valueOf(1));

        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        putAttribute("link_ref", "convert_seconds");

        initParameter("kS", "");
        initParameter("kF", 0);
        initParameter("kV", "");
    }

    @Override
    public final String describe() {
        return "Convert Seconds '" + getParameter("kS") + "' to " + ChoiceOption.byId(((Integer) getParameter("kF")).intValue(), formatOptions).getLabel() + " and store in value";
    }

    @Override
    public final void run(ActionContext2 context) {
        if (!ConnectionManager.getInstance().hasEverConnected()) {
            Logger.getInstance().log("Actions", "Could not run the Convert Seconds action, Pro Upgrade is required for actions using Values. If Pro upgrade active, press refresh on your mobile device.");
            ActionNotifier.notifyUpgradeRequired(new String[] { (String) getAttribute("kMN") });
            return;
        }

        ElementFilter filter;
        try {
            filter = ElementFilter.parse((String) getParameter("kV"));
        } catch (Exception all) {
            Logger.getInstance().log("Utilities", "Cannot set converted seconds to a none existing Value (01)");
            return;
        }

        String input = VariableResolver.resolve((String) getParameter("kS"), context);
        if ((input == null) || input.isBlank()) {
            Logger.getInstance().log("Utilities", "Cannot convert seconds because the seconds input is empty.");
            return;
        }

        try {
            // BigDecimal accepts fractions and exponent notation, such as "1.5E3" for 1500. Text
            // that is not a number throws, and the outer catch logs it.
            BigDecimal secondsValue = new BigDecimal(input.trim());
            // Negative input is rejected before the format switch. Every format below can
            // therefore assume a value of zero or more.
            if (secondsValue.compareTo(BigDecimal.ZERO) < 0) {
                Logger.getInstance().log("Utilities", "Cannot convert seconds because the seconds input is negative.");
                return;
            }

            int format = (Integer) getParameter("kF");
            String converted;
            switch (format) {
                case 0:
                    converted = toClock(secondsValue);
                    break;

                case 1:
                    converted = toWrittenTime(secondsValue);
                    break;

                case 2:
                    // Division is cut to 10 decimals toward zero, so 100 seconds gives
                    // 1.6666666666 minutes with no rounding up.
                    converted = formatDecimal(secondsValue.divide(BigDecimal.valueOf(60), 10, RoundingMode.DOWN));
                    break;

                case 3:
                    converted = formatDecimal(secondsValue.divide(BigDecimal.valueOf(3600), 10, RoundingMode.DOWN));
                    break;

                // A stored format id outside 0 to 3 is logged and nothing is written. The target
                // keeps its previous value.
                default:
                    Logger.getInstance().log("Utilities", "Cannot convert seconds because the selected format is not valid.");
                    return;
            }

            // Local values are kept in the action context, all others in the shared registry
            if (filter.getKey().contains("$local{")) {
                ActionContext2 safeContext = context;
                if (safeContext == null) {
                    // Without a context the value lands in a throwaway context and is lost.
                    safeContext = new ActionContext2();
                }
                safeContext.setLocalValue(filter.getKey(), converted);
            }
            else {
                VariableRegistry.getInstance().setValue(filter.getKey(), converted);
            }
        }
        catch (Exception all) {
            Logger.getInstance().log("Utilities", "Failed to convert seconds - " + all.getMessage());
        }
    }

    /**
     * Fractional seconds are dropped. Leading units appear only once a larger unit is non-zero:
     * 3725 gives "01:02:05", 125 gives "02:05" and 5 gives "5". Days and weeks are not
     * zero-padded: 90061 gives "1d 01:01:01".
     */
    private static String toClock(BigDecimal secondsValue) {
        TimeComponents components = toComponents(secondsValue);
        String time = twoDigits(components.hours) + ":" + twoDigits(components.minutes) + ":" + twoDigits(components.seconds);
        if (components.years.compareTo(BigInteger.ZERO) > 0) {
            return components.years + "y " + components.weeks + "w " + components.days + "d " + time;
        }
        if (components.weeks.compareTo(BigInteger.ZERO) > 0) {
            return components.weeks + "w " + components.days + "d " + time;
        }
        if (components.days.compareTo(BigInteger.ZERO) > 0) {
            return components.days + "d " + time;
        }
        if (components.hours.compareTo(BigInteger.ZERO) > 0) {
            return time;
        }
        if (components.minutes.compareTo(BigInteger.ZERO) > 0) {
            return twoDigits(components.minutes) + ":" + twoDigits(components.seconds);
        }
        return components.seconds.toString();
    }

    /**
     * Zero units are left out and the parts are joined with commas. For example, 3661 gives "1
     * hour, 1 minute, 1 second". Input below one second gives "0 seconds".
     */
    private static String toWrittenTime(BigDecimal secondsValue) {
        TimeComponents components = toComponents(secondsValue);
        ArrayList<String> parts = new ArrayList<>();
        appendPart(parts, components.years, "year", "years");
        appendPart(parts, components.weeks, "week", "weeks");
        appendPart(parts, components.days, "day", "days");
        appendPart(parts, components.hours, "hour", "hours");
        appendPart(parts, components.minutes, "minute", "minutes");
        if ((components.seconds.compareTo(BigInteger.ZERO) > 0) || parts.isEmpty()) {
            appendPart(parts, components.seconds, "second", "seconds");
        }
        if (parts.isEmpty()) {
            parts.add("0 seconds");
        }
        return String.join(", ", parts);
    }

    /**
     * This is a fixed 365-day year with no leap days. The remaining seconds cascade through weeks,
     * days, hours and minutes. For example, 31536000 + 604800 + 90061 gives 1 year, 1 week, 1 day,
     * 1 hour, 1 minute and 1 second.
     */
    private static TimeComponents toComponents(BigDecimal secondsValue) {
        // toBigInteger truncates, so 59.9 seconds counts as 59 in both the clock and written
        // formats.
        BigInteger wholeSeconds = secondsValue.toBigInteger();
        BigInteger years;
        BigInteger weeks;
        BigInteger days;
        BigInteger hours;
        BigInteger minutes;
        BigInteger seconds;

        BigInteger[] parts = wholeSeconds.divideAndRemainder(SECONDS_PER_YEAR);
        years = parts[0];
        parts = parts[1].divideAndRemainder(SECONDS_PER_WEEK);
        weeks = parts[0];
        parts = parts[1].divideAndRemainder(SECONDS_PER_DAY);
        days = parts[0];
        parts = parts[1].divideAndRemainder(SECONDS_PER_HOUR);
        hours = parts[0];
        parts = parts[1].divideAndRemainder(SECONDS_PER_MINUTE);
        minutes = parts[0];
        seconds = parts[1];

        return new TimeComponents(years, weeks, days, hours, minutes, seconds);
    }

    private static void appendPart(ArrayList<String> parts, BigInteger value, String singular, String plural) {
        if (value.compareTo(BigInteger.ZERO) <= 0) {
            return;
        }
        if (value.equals(BigInteger.ONE)) {
            parts.add(value + " " + singular);
        }
        else {
            parts.add(value + " " + plural);
        }
    }

    /**
     * This pads only one-digit values. Hours never exceed 23 here, so the clock fields stay two
     * characters wide.
     */
    private static String twoDigits(BigInteger value) {
        String text = value.toString();
        if (text.length() == 1) {
            return "0" + text;
        }
        return text;
    }

    /**
     * stripTrailingZeros on a zero value can keep a scale, so zero is returned as "0" directly.
     * toPlainString avoids exponent output such as "1E+1" for 10.
     */
    private static String formatDecimal(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        if (stripped.compareTo(BigDecimal.ZERO) == 0) {
            return "0";
        }
        return stripped.toPlainString();
    }

    @Override
    public final Pane buildPane(int paneWidth, int paneHeight, int viewWidth, int viewHeight, int dxEntry) {
        HBox layout = new HBox();
        VBox boxLeft = new VBox();
        layout.getChildren().add(boxLeft);

        ActionPaneBuilder pane = new ActionPaneBuilder(this);
        ElementFilter valueFilter = null;
        try {
            valueFilter = ElementFilter.parse((String) getParameter("kV"));
        } catch (Exception all) {
        }
        pane.addLabel(1, Messages.getString("SecondsToTimeAction.prefix_convert"));
        pane.addTextField(2, (String) getParameter("kS"), value -> setParameter("kS", (String) value));
        pane.addLabel(2, Messages.getString("SecondsToTimeAction.prefix_to"));
        // The selection is stored as the option id, matching the switch cases in run.
        pane.addOptionChoice(2, ChoiceOption.byId(((Integer) getParameter("kF")).intValue(), formatOptions), formatOptions, value -> setParameter("kF", Integer.valueOf(((ChoiceOption) value).getId())));
        pane.addLabel(2, Messages.getString("SecondsToTimeAction.prefix_value"));
        this.valueButton = pane.addValueButton(3, (valueFilter != null) ? valueFilter.getCaption() : "", listener -> {
            String itemColor = ColorUtils.toHex(HueColors.ThemeColors.primaryColor(((Integer) getAttribute("kColorIndex")).intValue()));
            String shadeColor = ColorUtils.toHex(HueColors.ThemeColors.secondaryColor(((Integer) getAttribute("kColorIndex")).intValue()));
            ColorDialog dialog = new ColorDialog(400, 400, itemColor, shadeColor, true, e2 -> {
                setParameter("kV", e2.getElement().getReference().toString());
                String caption = e2.getElement().getCaption();
                this.valueButton.setText(caption);
                notifyChanged(changeSource);
            });
            StringUtils.placeNear(dialog, 400, this.valueButton);
            dialog.initOwner(MainWindow.primaryStage);
            dialog.show();
        });

        boxLeft.getChildren().add(pane);

        return layout;
    }
}
