/*
 * Stops every named timer through TimerManager.stopAll() and needs no settings. Each stopped timer
 * posts its own stopped event, and the editor pane shows only a label.
 */
package app.timers.actions;

import app.timers.TimerManager;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.launcher.ActionContext2;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class StopAllNamedTimersAction  extends ActionBase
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

   public StopAllNamedTimersAction()
   {
      setProperty("kActionType", "NAMED_TIMER_STOP_ALL_ACTION");
      setProperty("kName", "Stop All Interval Timers");
      setProperty("kMN", Messages.get("Timers.MenuItem_stop_all_interval_timers"));
      setProperty("kCI", 0x15);
      setProperty("kColorIndex", 0x14);
      setProperty("kIsEvent", false);
      setProperty("kIsEdit", false);
      setProperty("kIsOnHoldReady", false);
      setProperty("link_ref", "stop-all-interval-timers");
   }

   @Override
   public final String getName(int variant)
   {
      return (String) getProperty("kName");
   }

   @Override
   public final void execute(ActionContext2 ctx)
   {
      // Timers under every name are stopped and removed from the registry; if none are registered,
      // nothing happens.
      TimerManager.getInstance().stopAll();
   }

   @Override
   public final Pane createPane(int n, int h, int v, int coff, int foff)
   {
      // The pane has a label only, because there are no values to edit.
      ActionPaneBuilder p = new ActionPaneBuilder(this);
      p.addLabel(4, Messages.get("StopAllNamedTimersAction.label"), true);
      return p;
   }
}
