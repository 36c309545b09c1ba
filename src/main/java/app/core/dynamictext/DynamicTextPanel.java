/*
 * Builds a horizontal row of styled JavaFX Text fragments, and separately defines the date, time
 * and system placeholders that such text can contain. A panel is filled by chaining addPlainText
 * and addBoldText, each appending one Text to the same HBox, and getNode hands that HBox to the
 * caller to place in a scene. The static registerDynamicTexts builds State objects through
 * StateBuilder, each pairing a placeholder token with a formatter lambda that rewrites an input
 * string, replacing the token with a value read at call time from the clock, the JVM system
 * properties or the application's version info. These states are gathered into StateGroup objects,
 * then handed to the StateRegistry singleton under the keys "datetime" and "system".
 */
package app.core.dynamictext;

import app.core.MainJavaFXApp;
import app.core.logging.Logger;
import app.core.state.State;
import app.core.state.StateBuilder;
import app.core.state.StateGroup;
import app.core.state.StateRegistry;
import app.core.state.StringStateFormatter;
import app.frames.Messages;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

/**
 * Instance state is the single row below. Every add call mutates it, and getNode returns that same
 * object, so fragments added after the node is shown still appear in it.
 */
public class DynamicTextPanel{

    
    /**
     * Container that owns every Text fragment, kept in the order the add methods were called.
     */
    private HBox row;
    /**
     * Inline JavaFX CSS for normal fragments, with white fill, 13px font and a 36px preferred
     * height.
     */
    private String plainStyle = "-fx-pref-height: 36px;-fx-fill: #ffffff;-fx-font-size: 13px;";
    /**
     * Inline CSS for bold fragments. It has no preferred height of its own, which addBoldText
     * appends.
     */
    private String boldStyle = "-fx-font-weight: bold;-fx-fill: #ffffff;-fx-text-fill:#ffffff;-fx-font-size: 13px;";
    

    public DynamicTextPanel() {
        // The row is created once here, and the add methods rely on it being non-null.
        row = new HBox();
        // Padding is only on top (8px), which pushes the text down from whatever sits above the
        // row.
        row.setPadding(new Insets(8, 0, 0, 0));
    }


    /**
     * Returns this so calls chain, for example new
     * DynamicTextPanel().addPlainText("Now").addBoldText("live").getNode().
     */
    public DynamicTextPanel addPlainText(String text) {
        // The text is trimmed and a single space appended, so adjacent fragments are always
        // separated by exactly one space. For example, "  Hello " becomes "Hello ". A null
        // argument throws NullPointerException here.
        Text t = new Text(text.trim() + " ");
        t.setStyle(plainStyle);
        row.getChildren().add(t);
        return this;
    }

    /**
     * Same spacing rule as addPlainText, but styled bold. Returns this for chaining.
     */
    public DynamicTextPanel addBoldText(String text) {
        Text t = new Text(text.trim() + " ");
        // The 36px preferred height is appended because boldStyle lacks it, giving bold and plain
        // fragments the same height in the row.
        t.setStyle(boldStyle +"-fx-pref-height: 36px;");
        row.getChildren().add(t);
        return this;
    }

    /**
     * Returns the live HBox, not a copy.
     */
    public Node getNode() {
        return row;
    }
    

/**
 * Builds every built-in placeholder state and registers it globally. Each call builds new State
 * objects and adds them to the registry again.
 */
public static void registerDynamicTexts() {

    // Top-level group that nests the custom date state and the date and time subgroups.
    StateGroup group = new StateGroup(Messages.getString("DateTime.cat_main"));

        // Unlike the other states, the placeholder here is only the opening prefix, because the
        // pattern between the braces varies. The formatter therefore finds and replaces whole
        // tokens itself.
        State customDate = new StateBuilder().setId("datetime_custom").
            setName(Messages.getString("DynamicText.date_time_custom_date"))
            .setPlaceholder("$DateTimeCustom{")
            .setFormatter((context, input) -> {
                // One try covers the whole loop, so any failure stops processing of the remaining
                // tokens.
                try {
                    // Supports: $DateTimeCustom{...pattern...}
                    String patternFlag = "$DateTimeCustom{";
                    // Each pass finds the first remaining token. The loop ends when no
                    // "$DateTimeCustom{" prefix is left in the text.
                    int idx = input.indexOf(patternFlag);
                    while (idx >= 0) {
                        // Working on the suffix that starts at the token makes the brace searches
                        // below relative to this token, not to earlier text.
                        String sub = input.substring(idx);
                        // Because sub begins with the flag, whose last character is "{", start is
                        // always 16.
                        int start = sub.indexOf("{") + 1;
                        // This is the first "}" after the token start. If there is none, end is -1
                        // and the substring below throws StringIndexOutOfBoundsException, which
                        // the catch turns into returning the text.
                        int end = sub.indexOf("}");
                        // The end index start + (end - start) equals end. For example, in "Now
                        // $DateTimeCustom{HH:mm}!", sub is "$DateTimeCustom{HH:mm}!", start is 16,
                        // end is 21, and pattern is "HH:mm".
                        String pattern = sub.substring(start, start + (end - start));

                        // Uses the system default time zone, read once per token, so two tokens in
                        // one string can see slightly different instants.
                        ZonedDateTime nowCustom = ZonedDateTime.now();
                        // An invalid pattern, for example one using an unknown pattern letter,
                        // makes ofPattern throw IllegalArgumentException, which is handled by the
                        // catch below.
                        DateTimeFormatter dtfCustom = DateTimeFormatter.ofPattern(pattern);
                        String formatted = nowCustom.format(dtfCustom);

                        // Rebuilds the exact token text so that only this token is replaced, not
                        // other tokens with different patterns.
                        String original = patternFlag + pattern + "}";
                        // String.replace substitutes every identical token at once, so duplicates
                        // of the same pattern cost a single pass. The result is assigned back, so
                        // later passes and the catch see the updated text.
                        input = input.replace(original, formatted);

                        // Searches again from the beginning, because the replacement shifts every
                        // index after it.
                        idx = input.indexOf(patternFlag);
                    }
                    // Text without any token passes through unchanged, since the loop body never
                    // runs.
                    return input;
                } catch (Exception e) {
                    // Tokens replaced before the failing one stay replaced in the returned text,
                    // because input was reassigned inside the loop.
                    Logger.getInstance().warn("DynamicText", "Could not parse custom date: " + e.getMessage());
                    return input;
                }
            }).enable().markDefault().build();
        // The custom state sits directly in the top-level group, not in a subgroup.
        group.addState(customDate);

   
    // DATE SUB-GROUP
        StateGroup dateGroup = new StateGroup(Messages.getString("Global.date"));
            // Pattern "yyyy-MM-dd" yields year-month-day with a four-digit year and zero-padded
            // two-digit month and day. LocalDate.now() uses the system default time zone.
            dateGroup.addState(new StateBuilder().setId("datetime_date_numbers").setName(Messages.getString("DynamicText.date_time_numbers"))
                .setPlaceholder("$date_numeric")
                .setFormatter((context, input) -> {
                    try {
                        // The date is read on every formatting call, not when the state is built,
                        // so the value stays current.
                        LocalDate date2 = LocalDate.now();
                        DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                        String formatted = date2.format(dtf2);
                        // Replaces every literal occurrence of the context's placeholder. If the
                        // placeholder is absent, the input comes back unchanged.
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        // On any error the input is returned as is, leaving the token visible
                        // instead of failing the whole text.
                        return input;
                    }
                }).enable().markDefault().build());

            // Same as the numeric date above, but in day-month-year order with dashes
            // ("dd-MM-yyyy").
            dateGroup.addState(new StateBuilder().setId("datetime_revdate_numbers").setName(Messages.getString("DynamicText.date_time_numbers_reversed"))
                .setPlaceholder("$date_reversed_numeric")
                .setFormatter((context, input) -> {
                    try {
                        LocalDate date2 = LocalDate.now();
                        DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().markDefault().build());

            // Month/day/year with slashes, each part zero-padded except the four-digit year.
            dateGroup.addState(new StateBuilder().setId("datetime_us_date_numbers").setName(Messages.getString("DynamicText.date_time_numbers_us"))
                .setPlaceholder("$date_us_numeric")
                .setFormatter((context, input) -> {
                    try {
                        LocalDate date2 = LocalDate.now();
                        DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("MM/dd/yyyy");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().markDefault().build());


            // Day/month/year with slashes. Only the pattern differs from the state above.
            dateGroup.addState(new StateBuilder().setId("datetime_us_date_numbers2")
                    .setName(Messages.getString("DynamicText.date_time_numbers_us_reverse"))
                    .setPlaceholder("$date_reverse_us_numeric")
                    .setFormatter((context, input) -> {
                        try {
                            LocalDate date2 = LocalDate.now();
                            DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                            String formatted = date2.format(dtf2);
                            return input.replace(context.getPlaceholder(), formatted);
                        } catch (Exception e) {
                            return input;
                        }
                    })
                    .enable().markDefault().build());


            // "E dd MMM yyyy" gives the abbreviated weekday, a two-digit day, the abbreviated
            // month name and the year. The names come from the JVM default locale, so the output
            // language depends on the machine.
            dateGroup.addState(new StateBuilder().setId("datetime_date_short").setName(Messages.getString("DynamicText.date_time_short")).setPlaceholder("$date_short")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("E dd MMM yyyy");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().markDefault().build());

            // "EE" still prints the abbreviated weekday, while "MMMM" gives the full month name,
            // both in the default locale.
            dateGroup.addState(new StateBuilder().setId("datetime_date_long").setName(Messages.getString("DynamicText.date_time_long")).setPlaceholder("$date_long")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("EE dd MMMM yyyy");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().markDefault().build());

            // From here on the date states call setMode(1) and skip markDefault, unlike the states
            // above.
            dateGroup.addState(new StateBuilder().setId("datetime_current_day_of_week").setMode(1).setName(Messages.getString("DynamicText.date_time_day_of_week"))
                .setPlaceholder("$date_current_day_of_the_week")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        // "E" alone is the abbreviated weekday name in the default locale.
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("E");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().build());

             dateGroup.addState(new StateBuilder().setId("datetime_current_day_of_month").setMode(1).setName(Messages.getString("DynamicText.date_time_day_of_month")).setPlaceholder("$date_current_day_of_the_month")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        // "d" is the day of month without padding, 1 to 31.
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("d");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().build());

             dateGroup.addState(new StateBuilder().setId("datetime_current_day_of_year").setMode(1).setName(Messages.getString("DynamicText.date_time_day_of_year")).setPlaceholder("$date_current_day_of_the_year")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        // "D" is the day of year without padding, 1 to 366 in leap years.
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("D");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().build());

            dateGroup.addState(new StateBuilder().setId("datetime_quarter_of_the_year").setMode(1).setName(Messages.getString("DynamicText.date_time_quarter_of_the_year"))
                    .setPlaceholder("$date_current_quarter_of_the_year")
                    .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        // "Q" is the quarter number, 1 to 4. For example, months April to June
                        // give 2.
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("Q");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().build());

            dateGroup.addState(new StateBuilder().setId("datetime_week_of_the_year").setMode(1).setName(Messages.getString("DynamicText.date_time_week_of_year")).setPlaceholder("$date_current_week_of_the_year")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        // "w" is the week of the locale's week-based year. Near New Year it can
                        // belong to the adjacent year, so it may read 1 in late December or 52/53
                        // in early January.
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("w");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().build());

            dateGroup.addState(new StateBuilder().setId("datetime_current_month").setMode(1).setName(Messages.getString("DynamicText.date_time_current_month")).setPlaceholder("$date_current_month")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        // "M" is the month number without padding, 1 to 12.
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("M");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().build());

             dateGroup.addState(new StateBuilder().setId("datetime_current_year").setMode(1).setName(Messages.getString("DynamicText.date_time_current_year")).setPlaceholder("$date_current_year")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter dtf2;
                        LocalDate date2;
                        date2 = java.time.LocalDate.now();
                        // "yyyy" is the four-digit year of era.
                        dtf2 = java.time.format.DateTimeFormatter.ofPattern("yyyy");
                        String formatted = date2.format(dtf2);
                        return input.replace(context.getPlaceholder(), formatted);
                    } catch (Exception e) {
                        return input;
                    }
                }).enable().build());
            // The date subgroup is nested under the top-level group, and is also registered on its
            // own further down.
            group.addGroup(dateGroup);


    // TIME SUB-GROUP

        StateGroup timeGroup = new StateGroup(Messages.getString("Global.time"));
            // "HH:mm:ss" is a zero-padded 24-hour clock with seconds. This state calls setMode(3)
            // after setFormatter, and is not marked default.
            timeGroup.addState(new StateBuilder().setId("datetime_time24h").setName(Messages.getString("DynamicText.date_time_24h")).setPlaceholder("$time_24h")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter fin;
                        ZonedDateTime nowdate;
                        // ZonedDateTime.now() uses the system default time zone, the same source
                        // as the other time states.
                        nowdate = java.time.ZonedDateTime.now();                                
                        fin = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss");
                        String say = nowdate.format(fin);
                        return input.replace(context.getPlaceholder(), say);

                    } catch (Exception e) {
                        // Time-state errors are printed to standard output, not sent to the Logger
                        // used by the custom date state.
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return input;
                    }
                }).setMode(3).enable().build());

            // "hh:mm a" is a 12-hour clock, 01 to 12, followed by the AM/PM marker text from the
            // default locale.
            timeGroup.addState(new StateBuilder().setId("datetime_time12h").setName(Messages.getString("DynamicText.date_time_12h")).setPlaceholder("$time_12h")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter fin;
                        ZonedDateTime nowdate;
                        nowdate = java.time.ZonedDateTime.now();                             
                        fin = java.time.format.DateTimeFormatter.ofPattern("hh:mm a");
                        String say = nowdate.format(fin);
                        return input.replace(context.getPlaceholder(), say);

                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR (100): " + e);
                        return input;
                    }
                }).enable().markDefault().build());

            // "H" gives the hour 0 to 23 without padding. Its counterpart below uses "HH" for 00
            // to 23.
            timeGroup.addState(new StateBuilder().setId("datetime_current_hour").setName(Messages.getString("Time.current_hour")).setPlaceholder("$CurrentHourNormal")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter fun;
                        ZonedDateTime nowdate;
                        nowdate = java.time.ZonedDateTime.now();
                        fun = java.time.format.DateTimeFormatter.ofPattern("H");
                        String giger = nowdate.format(fun);
                        return input.replace(context.getPlaceholder(), giger);
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return input;
                    }
                }).setMode(1).enable().build());

            // Zero-padded hour, so single-digit hours become "07" rather than "7".
            timeGroup.addState(new StateBuilder().setId("datetime_current_hour_2digits").setName(Messages.getString("Time.current_hour_2_digits")).setPlaceholder("$CurrentHour2Digits")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter fun;
                        ZonedDateTime nowdate;
                        nowdate = java.time.ZonedDateTime.now();
                        fun = java.time.format.DateTimeFormatter.ofPattern("HH");
                        String giger = nowdate.format(fun);
                        return input.replace(context.getPlaceholder(), giger);
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return input;
                    }
                }).setMode(1).enable().build());

            // "m" is the minute without padding, 0 to 59.
            timeGroup.addState(new StateBuilder().setId("datetime_current_minute").setName(Messages.getString("Time.current_minute"))
                .setPlaceholder("$CurrentMinuteNormal")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter fun;
                        ZonedDateTime nowdate;
                        nowdate = java.time.ZonedDateTime.now();
                        fun = java.time.format.DateTimeFormatter.ofPattern("m");
                        String giger = nowdate.format(fun);
                        return input.replace(context.getPlaceholder(), giger);
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return input;
                    }
                }).setMode(1).enable().build());

            // "mm" is the zero-padded minute, 00 to 59.
            timeGroup.addState(new StateBuilder().setId("datetime_current_minute_2digits").setName(Messages.getString("Time.current_minute_2_digits"))
                .setPlaceholder("$CurrentMinute2Digits")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter fun;
                        ZonedDateTime nowdate;
                        nowdate = java.time.ZonedDateTime.now();
                        fun = java.time.format.DateTimeFormatter.ofPattern("mm");
                        String giger = nowdate.format(fun);
                        return input.replace(context.getPlaceholder(), giger);
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return input;
                    }
                }).setMode(1).enable().build());

            // "s" is the second without padding, 0 to 59.
            timeGroup.addState(new StateBuilder().setId("datetime_current_second").setName(Messages.getString("Time.current_second"))
                .setPlaceholder("$CurrentSecondNormal")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter fun;
                        ZonedDateTime nowdate;
                        nowdate = java.time.ZonedDateTime.now();
                        fun = java.time.format.DateTimeFormatter.ofPattern("s");
                        String giger = nowdate.format(fun);
                        return input.replace(context.getPlaceholder(), giger);
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return input;
                    }
                }).setMode(1).enable().build());

            // "ss" is the zero-padded second, 00 to 59.
            timeGroup.addState(new StateBuilder().setId("datetime_current_second_2digits").setName(Messages.getString("Time.current_second_2_digits"))
                .setPlaceholder("$CurrentSecond2Digits")
                .setFormatter((context, input) -> {
                    try {
                        DateTimeFormatter fun;
                        ZonedDateTime nowdate;
                        nowdate = java.time.ZonedDateTime.now();
                        fun = java.time.format.DateTimeFormatter.ofPattern("ss");
                        String giger = nowdate.format(fun);
                        return input.replace(context.getPlaceholder(), giger);
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return input;
                    }
                })
                    .setMode(1)
                .enable().build());

            // The id reuses the message key string "Time.current_ms_since_unix_epoch", unlike the
            // other ids in this method.
            timeGroup.addState(new StateBuilder().setId("Time.current_ms_since_unix_epoch").setName(Messages.getString("Time.current_ms_since_unix_epoch")).setPlaceholder("$MillisSinceEpoch")
                    .setFormatter((context, input) -> {
                        try {
                            // Wall-clock milliseconds since the Unix epoch, which does not depend
                            // on the time zone.
                            long millis = System.currentTimeMillis();
                            // Concatenating with "" turns the long into its decimal digits, with
                            // no grouping separators.
                            return input.replace(context.getPlaceholder(), millis + "");
                        } catch (Exception e) {
                            System.out.println("STATE PARSING ERROR systems milliseconds: " + e);
                            return input;
                        }
                    })
                    .setMode(1).enable().build());

    // The time subgroup joins the top-level group, after the date subgroup.
    group.addGroup(timeGroup);

    // Register the date and time states globally
    StateRegistry.getInstance().addGlobalGroup("datetime",dateGroup,false);
    // The same key "datetime" receives both subgroups and the custom state.
    StateRegistry.getInstance().addGlobalGroup("datetime",timeGroup,false);
    // The custom state is registered on its own because it belongs to the top-level group
    // directly, not to either registered subgroup.
    StateRegistry.getInstance().addGlobalState("datetime",customDate,false);

    // This group only collects the system states. The loop at the end registers them one by one,
    // and the group itself is never registered.
    StateGroup systemGroup = new StateGroup(Messages.getString("System.cat_main"));
    // This is the only state here that calls requireArgument, and it sets mode 6.
    systemGroup.addState(new StateBuilder().setId("isProcessActive").setName(Messages.getString("System.is_process_running")).setPlaceholder("$isProcessActive").setMode(6)
        .setFormatter((context, input) -> {
            try {
                // System.getProperty returns null for a missing property. String.replace then
                // throws NullPointerException, which is caught, and the input is returned
                // untouched.
                input = input.replace(context.getPlaceholder(), System.getProperty("os.name"));
                return input;
            } catch (Exception e) {
                return input;
            }
        }).requireArgument()
        .enable().build());

   	// The formatter is a StringStateFormatter constructed with the placeholder and a key string.
   	// How it fills the value is defined in that class.
   	systemGroup.addState(new StateBuilder().setId("CurrentActiveWindowProcess").setName(Messages.getString("System.current_active_process")).setPlaceholder("$CurrentActiveWindowProcess")
		   .setFormatter(new StringStateFormatter("$CurrentActiveWindowProcess", "CurrentActiveWindowProcess"))
		   .enable().build());

   	// Same construction as the active-process state, with its own placeholder and key.
   	systemGroup.addState(new StateBuilder().setId("CurrentActiveWindowTitle").setName(Messages.getString("System.current_active_application_title")).setPlaceholder("$CurrentActiveWindowTitle")
		   .setFormatter(new StringStateFormatter("$CurrentActiveWindowTitle", "CurrentActiveWindowTitle"))
		   .enable().build());

    // Substitutes the JVM's "os.name" property.
    systemGroup.addState(new StateBuilder().setId("systemName").setName(Messages.getString("System.Name")).setPlaceholder("$SystemName")
        .setFormatter((context, input) -> {
            try {
                input = input.replace(context.getPlaceholder(), System.getProperty("os.name"));
                return input;
            } catch (Exception e) {
                return input;
            }
        }).enable().build());
    // Substitutes the JVM's "os.version" property.
    systemGroup.addState(new StateBuilder().setId("systemVersion").setName(Messages.getString("System.Version")).setPlaceholder("$SystemVersion")
        .setFormatter((context, input) -> {
            try {
                input = input.replace(context.getPlaceholder(), System.getProperty("os.version"));
                return input;
            } catch (Exception e) {
                return input;
            }
        }).enable().build());
    // "user.dir" is the JVM working directory at startup.
    systemGroup.addState(new StateBuilder().setId("userDir").setName(Messages.getString("User.dir")).setPlaceholder("$UserDir")
        .setFormatter((context, input) -> {
            try {
                input = input.replace(context.getPlaceholder(), System.getProperty("user.dir"));
                return input;
            } catch (Exception e) {
                return input;
            }
        }).enable().build());
    // "user.home" is the user's home directory as reported by the JVM.
    systemGroup.addState(new StateBuilder().setId("userHome").setName(Messages.getString("User.home")).setPlaceholder("$UserHome")
        .setFormatter((context, input) -> {
            try {
                input = input.replace(context.getPlaceholder(), System.getProperty("user.home"));
                return input;
            } catch (Exception e) {
                return input;
            }
        }).enable().build());
    // "user.name" is the account name the JVM runs under.
    systemGroup.addState(new StateBuilder().setId("userName").setName(Messages.getString("User.name")).setPlaceholder("$UserName")
        .setFormatter((context, input) -> {
            try {
                input = input.replace(context.getPlaceholder(), System.getProperty("user.name"));
                return input;
            } catch (Exception e) {
                return input;
            }
        }).enable().build());
    
    
    // Substitutes the version string from MainJavaFXApp.versionInfo, read each time the text is
    // formatted.
    systemGroup.addState(new StateBuilder().setId("TouchPortalVersion").setName(Messages.getString("States.TouchPortal_version")).setPlaceholder("$TouchPortalVersion")
        .setFormatter((context, input) -> {
            try {
                // If versionInfo is still null at formatting time, the NullPointerException is
                // caught and the token stays in the text.
                input = input.replace(context.getPlaceholder(), MainJavaFXApp.versionInfo.getVersion());
                return input;
            } catch (Exception e) {
                return input;
            }
        }).enable().build());
    
    // Registers the system states individually, each under the "system" key. A state added to
    // systemGroup after this loop would never reach the registry.
    for(State state : systemGroup.getStates()){
        StateRegistry.getInstance().addGlobalState("system", state,false);
    }

}




}
