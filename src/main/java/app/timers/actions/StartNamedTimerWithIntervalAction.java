/*
 * Starts a named repeating timer from stored settings and builds the editor pane for them. The id,
 * interval, cycle count and delay are stored as strings, and the two units are stored as ints that
 * index UNIT_OPTIONS. execute() resolves variables in each string, parses the numbers and turns
 * them into Durations using the chosen units. It then asks TimerManager to start the timer. A
 * blank id or an unparsable number logs a warning and starts nothing.
 */
package app.timers.actions;

import app.timers.TimerManager;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.frames.Messages;
import app.desktop.VariableResolver;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class StartNamedTimerWithIntervalAction extends ActionBase
{
   /**
    * Holds the same six codes as the other timer actions.
    */
   public final static HashSet<Integer> IS_ALLOWED_IN;
   static
   {
      IS_ALLOWED_IN = new HashSet<>();
      IS_ALLOWED_IN.add(0);
      IS_ALLOWED_IN.add(10);
      IS_ALLOWED_IN.add(1);
      IS_ALLOWED_IN.add(9);
      IS_ALLOWED_IN.add(5);
      IS_ALLOWED_IN.add(4);
   }

   /**
    * The option values 0 to 3 match the unit switch cases in execute(), so they must stay in that
    * order.
    */
   private static ArrayList<ChoiceOption> UNIT_OPTIONS = new ArrayList<>();
   static
   {
      UNIT_OPTIONS.add(new ChoiceOption(0, Messages.get("Time.milliseconds")));
      UNIT_OPTIONS.add(new ChoiceOption(1, Messages.get("Time.seconds")));
      UNIT_OPTIONS.add(new ChoiceOption(2, Messages.get("Time.minutes")));
      UNIT_OPTIONS.add(new ChoiceOption(3, Messages.get("Time.hours")));
   }

   public StartNamedTimerWithIntervalAction()
   {
      setProperty("kActionType", "NAMED_TIMER_WITH_INTERVAL_ACTION");
      setProperty("kName", "Start Named Timer With Interval");
      setProperty("kMN", Messages.get("Timers.MenuItem_start_named_timer_with_interval"));
      setProperty("kCI", 0x15);
      setProperty("kColorIndex", 0x14);
      setProperty("kIsEvent", false);
      setProperty("kIsEdit", false);
      setProperty("kIsOnHoldReady", false);
      setProperty("link_ref", "start-named-timer-with-interval");

      // Defaults give a 10 s interval (TT 1 is seconds), 10 cycles, no delay and an empty id; with
      // the empty id, execute() only warns until an id is entered.
      setDefault("kNTInt", "10");
      setDefault("kNTD", "0");
      setDefault("kNTC", "10");
      setDefault("TT", 1);
      setDefault("kNTI", "");
      setDefault("TDT", 1);
   }

   @Override
   public final String getName(int variant)
   {
      return (String) getProperty("kName");
   }

   @Override
   public final void execute(ActionContext2 ctx)
   {
      int timeType = (int) getValue("TT");
      int timeDelayType = (int) getValue("TDT");
      String timeValueStr = (String) getValue("kNTInt");
      String timeValueRepeatStr = (String) getValue("kNTC");
      String timeId = (String) getValue("kNTI");
      String timeDelayStr = (String) getValue("kNTD");

      // Variables are resolved before parsing, so a variable can supply any of the numbers or the
      // id.
      timeValueStr = VariableResolver.resolve(timeValueStr, ctx);
      timeValueRepeatStr = VariableResolver.resolve(timeValueRepeatStr, ctx);
      timeId = VariableResolver.resolve(timeId, ctx);
      timeDelayStr = VariableResolver.resolve(timeDelayStr, ctx);

      // An id is required because TimerManager finds timers by it; a timer without one could not
      // be stopped by name.
      if (timeId == null || timeId.isBlank())
      {
         Logger.getInstance().warn("Timers", "Timer does not have an ID. It can't be started. Please ensure that the timer has an ID.");
         return;
      }

      ChronoUnit unit = ChronoUnit.MILLIS;
      ChronoUnit delayUnit = ChronoUnit.MILLIS;

      // Any unit value outside 1 to 3, including 0, leaves the unit as milliseconds.
      switch (timeType)
      {
         case 1: unit = ChronoUnit.SECONDS; break;
         case 2: unit = ChronoUnit.MINUTES; break;
         case 3: unit = ChronoUnit.HOURS; break;
      }

      switch (timeDelayType)
      {
         case 1: delayUnit = ChronoUnit.SECONDS; break;
         case 2: delayUnit = ChronoUnit.MINUTES; break;
         case 3: delayUnit = ChronoUnit.HOURS; break;
      }

      // For example, "5" with TT 2 becomes Duration.of(5, MINUTES), which the timer schedules as
      // 300000 ms.
      long time = 0;
      try{
         time = Long.parseLong(timeValueStr);
      }
      catch(Exception ex)
      {
         Logger.getInstance().warn("Timers", "Timer does not have a valid interval. It can't be started. Please ensure that the timer has a valid interval");
         return;
      }

      long timeDelay = 0;
      try{
         timeDelay = Long.parseLong(timeDelayStr);
      }
      catch(Exception ex)
      {
         Logger.getInstance().warn("Timers", "Timer does not have a valid delay. It can't be started. Please ensure that the timer has a valid delay");
         return;
      }

      // A count of 0 or less is accepted here; the timer still posts one tick before it stops
      // itself.
      long repeatCount = 0;
      try{
         repeatCount = Long.parseLong(timeValueRepeatStr);
      }
      catch(Exception ex)
      {
         Logger.getInstance().warn("Timers", "Timer does not have a valid cycle. It can't be started. Please ensure that the timer has a valid cycle");
         return;
      }

      TimerManager.getInstance().start(timeId, Duration.of(time, unit), repeatCount, Duration.of(timeDelay, delayUnit));
   }

   @Override
   public final Pane createPane(int n, int h, int v, int coff, int foff)
   {
      HBox horMain = new HBox();
      VBox panel = new VBox();

      horMain.getChildren().add(panel);

      ActionPaneBuilder p;

      // Each ActionPaneBuilder is one row of the pane; this first row edits the timer id.
      p = new ActionPaneBuilder(this, 3, false);
      p.addLabel(1, Messages.get("StartNamedTimerWithIntervalAction.prefix_time_type"), true);
      p.addTextField(3, (String) getValue("kNTI"), (ValueListener2) value -> setValue("kNTI", (String) value));
      panel.getChildren().add(p);

      p = new ActionPaneBuilder(this, 3, false);
      p.addLabel(1, Messages.get("StartNamedTimerWithIntervalAction.prefix_time_interval"), true);
      p.addTextField(2, (String) getValue("kNTInt"), (ValueListener2) value -> setValue("kNTInt", (String) value));
      // The choice preselects the option whose value matches the stored TT, and a selection writes
      // that option's value back to TT.
      p.addChoice(2, ChoiceOption.findOption((int) getValue("TT"), UNIT_OPTIONS), UNIT_OPTIONS, o -> setValue("TT", ((ChoiceOption) o).getValue()));
      p.addLabel(2, Messages.get("StartNamedTimerWithIntervalAction.prefix_time_cycles"), true);
      p.addTextField(2, (String) getValue("kNTC"), (ValueListener2) value -> setValue("kNTC", (String) value));
      p.addLabel(3, Messages.get("StartNamedTimerWithIntervalAction.postfix_time_cycles"), true);
      panel.getChildren().add(p);

      p = new ActionPaneBuilder(this, 3, false);
      p.addLabel(1, Messages.get("StartNamedTimerWithIntervalAction.prefix_start_delay"), true);
      p.addTextField(2, (String) getValue("kNTD"), (ValueListener2) value -> setValue("kNTD", (String) value));
      // The delay unit reuses the same option list and is stored under TDT.
      p.addChoice(3, ChoiceOption.findOption((int) getValue("TDT"), UNIT_OPTIONS), UNIT_OPTIONS, o -> setValue("TDT", ((ChoiceOption) o).getValue()));
      panel.getChildren().add(p);

      return horMain;
   }
}
