/*
 * Holds the single process-wide registry that creates interval timers on one shared scheduled pool
 * and lists them by name. Several timers may share a name: start adds to that name's list, stop
 * removes the whole list and stops each timer, and stopAll does this for every name. A timer that
 * ends itself by reaching its cycle count stays listed until a stop for its name.
 */
package app.timers;

import app.core.logging.Logger;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class TimerManager
{
   private static final TimerManager                       INSTANCE;
   private final ScheduledThreadPoolExecutor               executor;
   private final Map<String, CopyOnWriteArrayList<IntervalTimer>> timersByName;

   public static TimerManager getInstance() {return INSTANCE;}
   static { INSTANCE = new TimerManager(); }
   private TimerManager()
   {
      this.timersByName = new ConcurrentHashMap<>();
      // The pool has one thread per available processor, and its threads are daemons, so pending
      // timers do not keep the JVM alive.
      this.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), r ->
      {
         Thread t = new Thread(r, "TimerManager");
         t.setDaemon(true);
         return t;
      });
      // Cancelled timers are taken out of the executor's queue at once instead of waiting for
      // their next scheduled time.
      this.executor.setRemoveOnCancelPolicy(true);
   }

   public final void start(String name, Duration interval, long repeatCount, Duration startDelay)
   {
      IntervalTimer task = new IntervalTimer(name, interval, repeatCount, startDelay, executor);
      // A duplicate name is appended, not replaced, so an earlier timer with that name keeps
      // running.
      timersByName.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(task);
      Logger.getInstance().info("Timers", "Timer started with name '" + name + "' on interval of "
         + interval.getSeconds() + " seconds for " + repeatCount + " times" +" with a start delay of "+(startDelay == null ? 0 : startDelay.toMillis())+"ms");
      task.start();
   }

   public final void stop(String name)
   {
      // The list is removed before stopping, so a start under the same name during the loop begins
      // a fresh list.
      var timers = timersByName.remove(name);
      if (timers == null) return;

      for (IntervalTimer timer : timers)
      {
         timer.stop();
      }
   }

   public final void stopAll()
   {
      // The ConcurrentHashMap key set tolerates the removals stop() makes while it is being
      // iterated.
      for (var timer : timersByName.keySet())
      {
         stop(timer);
      }
   }
}
