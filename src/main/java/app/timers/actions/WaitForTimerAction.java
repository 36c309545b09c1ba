/*
 * Blocks the calling thread for a configured time. The stored value may be a String or an Integer;
 * it is resolved through variables and parsed as a base-10 int. It is then scaled by the chosen
 * unit to milliseconds and passed to StringUtils.sleep. getName() builds a summary label from the
 * same stored settings, and createPane() builds the editor once and reuses it.
 */
package app.timers.actions;

import app.core.actions.base.ActionBase;
import app.core.actions.base.ActionLayout;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.frames.Messages;
import app.desktop.StringUtils;
import app.desktop.VariableResolver;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class WaitForTimerAction extends ActionBase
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

    public WaitForTimerAction()
    {
       setProperty("kActionType",  "TIMER_ACTION");
       setProperty("kName",  "Wait for");
       setProperty("kCI",  0x15);
       setProperty("kColorIndex",  0x14);
       setProperty("kIsEvent",  false);
       setProperty("kIsEdit",  false);
       setProperty("kIsOnHoldReady",  false);
       setProperty("link_ref",  "wait_for_timer");

       // Defaults give a wait of 100 in unit 0, which is 100 milliseconds, with system choice 1.
       setDefault("KEY_TIMER_VALUE", "100");
       setDefault("TT", 0);
       setDefault("kTS", 1);

   }

    @Override
    public final String getName(int variant)
    {
        String name = (String) getProperty("kName");
        name += " [";
        // The label is built without a runtime context, and a value that does not parse is shown
        // as -1.
        name += parseTimerValue(null) + " ";
        // Only units 1 and 2 are named; any other value is labelled milliseconds, as getWaitMillis
        // leaves it unscaled.
        switch((int)getValue("TT"))
        {
           case 1:
              name += "seconds] ";
              break;
           case 2:
              name += "minutes] ";
              break;
           default:
              name += "milliseconds] ";
        }
        switch((int)getValue("kTS"))
        {
           case 1:
           name += "using the default system ";
           break;
           case 2:
           name += "using the experimental system ";
           break;
           default:
           name += "unknown system <error> ";
        }
        return name;
    }
 
    /**
     * Returns -1 for any value that is not a base-10 int, including one beyond the int range;
     * callers treat -1 as invalid.
     */
    private int parseTimerValue(ActionContext2 context)
    {
       String value = readTimerValue();
       value = VariableResolver.resolve(value, context);
       try
       {
          int intValue = Integer.parseInt(value, 10);
          return intValue;
       }
       catch(Exception ex)
       {
          return -1;
       }
    }

   private String readTimerValue()
   {
        Object value = getValue("KEY_TIMER_VALUE");
        if(value instanceof Integer)// the stored value may be an Integer
            value = "" + ((Integer)value);
        return (String)value;
   }

   @Override
    public final void execute(ActionContext2 ctx)
    {
        int millis = getWaitMillis(ctx);
        // Zero, negative and failed values all warn instead of sleeping; for example, a parse
        // failure gives -1, and in seconds that becomes -1000, which still warns.
        if(millis > 0)
            StringUtils.sleep(millis);
        else
           Logger.getInstance().warn("Actions", "The timer value is invalid. Failed to wait for given time.");
    }

   public final int getWaitMillis(ActionContext2 ctx)
   {
      int intValue = parseTimerValue(ctx);

      // For example, 5 with TT 2 gives 300000 ms. The product is int arithmetic, so it stays in
      // range only up to 35791 minutes or 2147483 seconds.
      switch((int)getValue("TT"))
      {
         case 1:
            intValue *= 1000;
            break;
         case 2:
            intValue *= 60000;
            break;
      }
      return intValue;
   }

   @Override
   public final Node createNode()
   {
      // Builds the node layout from the start and middle sections of ActionLayout.
      return new ActionLayout(this).start().middle().build();
   }

   @Override
    public final Pane createPane(int n, int h, int v, int coff, int foff)
    {
        ArrayList<ChoiceOption> options = new ArrayList<ChoiceOption>();
        options.add(new ChoiceOption(0, Messages.get("Time.milliseconds")));
        options.add(new ChoiceOption(1, Messages.get("Time.seconds")));
        options.add(new ChoiceOption(2, Messages.get("Time.minutes")));
        ArrayList<ChoiceOption> timerSystemOptions = new ArrayList<ChoiceOption>();
        timerSystemOptions.add(new ChoiceOption(1, Messages.get("TimerAction.system_item_default")));
        timerSystemOptions.add(new ChoiceOption(2, Messages.get("TimerAction.system_item_experimental")));

        // the editor pane is built once and reused
        if(panel != null)
            return panel;

        panel = new ActionPaneBuilder(this);
        panel.addLabel(1, Messages.get("TimerAction.label_wait_for"), true);
        // The field shows the stored value through readTimerValue(), so an Integer value is
        // displayed as text, and edits are stored back as a String.
        panel.addTextField(2, readTimerValue(), (ValueListener2) v2 -> setValue("KEY_TIMER_VALUE", (String)v2));

        ChoiceOption selectedUnit;
        // Preselects the option matching the stored unit; any value other than 1 or 2 shows
        // milliseconds.
        switch((int)getValue("TT"))
        {
           case 1:
              selectedUnit = new ChoiceOption(1, Messages.get("Time.seconds"));
              break;
           case 2:
              selectedUnit = new ChoiceOption(2, Messages.get("Time.minutes"));
              break;
           default:
              selectedUnit = new ChoiceOption(0, Messages.get("Time.milliseconds"));
        }
        panel.addChoice(2, selectedUnit, options, o -> setValue("TT", ((ChoiceOption)o).getValue()));
        panel.addLabel(2, Messages.get("TimerAction.label_using_timer_system"), true);
        ChoiceOption selectedSystem;
        // Any stored system value other than 2 shows the default system as selected.
        switch((int)getValue("kTS"))
        {
           case 2:
              selectedSystem = new ChoiceOption(2, Messages.get("TimerAction.system_item_experimental"));
              break;
           default:
              selectedSystem = new ChoiceOption(1, Messages.get("TimerAction.system_item_default"));
        }
        panel.addChoice(3, selectedSystem, timerSystemOptions, o2 -> setValue("kTS", ((ChoiceOption)o2).getValue()));

        return panel;
    }
}
