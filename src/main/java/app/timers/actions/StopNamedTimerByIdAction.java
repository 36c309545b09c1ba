/*
 * Stops all timers registered under one id. The id is taken from stored settings and resolved
 * against the action context. A blank id logs a warning and stops nothing, and the editor pane has
 * a single text field for the id.
 */
package app.timers.actions;

import app.timers.TimerManager;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.frames.Messages;
import app.desktop.VariableResolver;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class StopNamedTimerByIdAction extends ActionBase
{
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

   public StopNamedTimerByIdAction()
   {
      setProperty("kActionType", "NAMED_TIMER_STOP_BY_ID_ACTION");
      setProperty("kName", "Stop Named Timer by ID");
      setProperty("kMN", Messages.get("Timers.MenuItem_stop_interval_timer_by_id"));
      setProperty("kCI", 0x15);
      setProperty("kColorIndex", 0x14);
      setProperty("kIsEvent", false);
      setProperty("kIsEdit", false);
      setProperty("kIsOnHoldReady", false);
      setProperty("link_ref", "stop-named-timer-with-interval-by-id");
      // The empty default means a new action only warns until an id is entered.
      setDefault("kNTI", "");
   }

   @Override
   public final String getName(int variant)
   {
      return (String) getProperty("kName");
   }

   @Override
   public final void execute(ActionContext2 ctx)
   {
      String timeId = (String) getValue("kNTI");
      // Resolving first lets a variable supply the id, for example the id of the timer that posted
      // a tick.
      timeId = VariableResolver.resolve(timeId, ctx);
      // A blank id after resolution is rejected before TimerManager is called.
      if (timeId == null || timeId.isBlank())
      {
         Logger.getInstance().warn("Timers", "Action does not have a valid ID. Can't executed action. Please ensure that the timer has an ID.");
         return ;
      }
      // Every timer sharing this id is stopped; an id with no registered timers is ignored without
      // a warning.
      TimerManager.getInstance().stop(timeId);
   }

   @Override
   public final Pane createPane(int n, int h, int v, int coff, int foff)
   {
      ActionPaneBuilder p = new ActionPaneBuilder(this);
      p.addLabel(1, Messages.get("StopNamedTimerByNameAction.label_prefix_id"), true);
      // Edits write straight to kNTI, which execute() reads on its next run.
      p.addTextField(3, (String) getValue("kNTI"), (ValueListener2) v2 -> setValue("kNTI", (String) v2));
      return p;
   }
}
