/*
 * Runs as a repeating task on a shared scheduler and publishes one tick event per run until a
 * cycle limit is reached. start() must be called once after construction. start() hands this
 * object to scheduleAtFixedRate, and each run() adds one to runCount and posts a tick event. The
 * event carries the run number, the timer name and the time since the first run, in seconds,
 * padded and compact forms. When the run number reaches repeatCount, run() calls stop(), which
 * cancels the future and posts a stopped event. The volatile cancelled flag makes stop() act only
 * once and makes runs after it return at once.
 */
package app.timers;

import app.core.logging.Logger;
import app.core.launcher.ActionContext2;
import app.core.localstates.LocalStateRegistry;
import app.events.bus.EventBus;
import app.engine.events.generic.Event2;
import app.plugins.timers.events.TimerStoppedEvent;
import app.plugins.timers.events.TimerTickEvent;

import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class IntervalTimer implements Runnable
{
   private final Duration interval;
   private final Duration startDelay;
   private final long      repeatCount;
   /**
    * Counts runs; the value after incrementing is the tick number, so the first tick reports 1.
    */
   private final AtomicInteger   runCount = new AtomicInteger();
   private final ScheduledExecutorService scheduler;
   private final String                   name;

   private volatile boolean              cancelled;
   /**
    * Set on the first run, not in start(), so the start delay is not part of the reported elapsed
    * time.
    */
   private volatile long                 startTime;
   /**
    * Assigned by start(); while it is still null, stop() skips the cancel but still posts the
    * stopped event.
    */
   private ScheduledFuture<?>            scheduledFuture;

   public IntervalTimer(String name, Duration interval, long repeatCount, Duration startDelay, ScheduledExecutorService scheduler)
   {
      this.name        = name;
      this.interval    = interval;
      this.repeatCount = repeatCount;
      this.startDelay = startDelay;
      this.scheduler = scheduler;
   }

   public final void start()
   {
      // A null start delay means the first run is scheduled with no delay.
      long delay = (startDelay == null) ? 0 : startDelay.toMillis();
      // scheduleAtFixedRate rejects a period of zero or less with IllegalArgumentException, so the
      // interval must be at least 1 ms; for example, 10 seconds becomes a period of 10000 ms.
      scheduledFuture = scheduler.scheduleAtFixedRate(this, delay, interval.toMillis(), TimeUnit.MILLISECONDS);
   }

   @Override
   public final void run()
   {
      // A run that was already queued or running when stop() set the flag returns here, because
      // cancel(false) does not interrupt it.
      if (cancelled) return;
      if(startTime <= 0L)
         startTime = System.nanoTime();

      int exec = runCount.incrementAndGet();
      if (exec > 0)
      {
         Logger.getInstance().info("Timers", "Interval timer '" + name + "': " + exec);
         ActionContext2 context = new ActionContext2();
         // Context values are stored as strings, so the counter is written as "1", "2" and so on.
         context.put(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_COUNTER.key, "" + exec);
         context.put(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_ID.key, name);
         String elapsedSeconds = "0";
         String elapsedTime = "0";
         String elapsedTimeCompact = "0";
         // If the elapsed calculation or formatting throws, all three values fall back to "0" and
         // the tick is still posted.
         try
         {
            var elapsed = elapsedSeconds();
            elapsedSeconds = String.valueOf(elapsed);
            elapsedTime = formatElapsed(elapsed);
            elapsedTimeCompact = formatElapsedCompact(elapsed);
         }
         catch (Exception ignored)
         {
            // any failure reports all elapsed values as 0
            elapsedSeconds = "0";
            elapsedTime = "0";
            elapsedTimeCompact = "0";
         }
         try
         {
            context.put(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_SECONDS.key, elapsedSeconds);
         }
         catch (Exception ignored)
         {
         }
         try
         {
            context.put(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED.key, elapsedTime);
         }
         catch (Exception ignored)
         {
         }
         try
         {
            context.put(LocalStateRegistry.LOCAL_STATE_TIMER_INTERVAL_EVENT_ELAPSED_FORMATTED_MINIMAL.key, elapsedTimeCompact);
         }
         catch (Exception ignored)
         {
         }
         // The event carries the timer name under "id", with the counter and elapsed values in its
         // context.
         Event2 event = new Event2(TimerTickEvent.TYPE);
         event.put("id", name);
         event.setContext(context);
         EventBus.getInstance().post(event);
         // For example, repeatCount 3 posts ticks 1, 2 and 3 and stops after the third; with
         // repeatCount 0 or less, the first tick already meets the limit, so exactly one tick is
         // posted.
         if (exec >= repeatCount)
         {
            stop();
         }
      }
   }

   public final void stop()
   {
      // Makes stop() run only once, whether called by run() on the last cycle or by TimerManager.
      if (cancelled) return;
      cancelled = true;
      if (scheduledFuture != null)
      {
         // Passing false lets a run already in progress finish instead of interrupting it.
         scheduledFuture.cancel(false);
      }
      Logger.getInstance().info("Timers", "Interval timer '" + name + "' stopped ");
      Event2 event = new Event2(TimerStoppedEvent.TYPE);
      event.put("id", name);
      event.setContext(new ActionContext2());
      EventBus.getInstance().post(event);
   }

   private long elapsedSeconds()
   {
      try{
         // Before the first run there is no start time, so 0 is reported.
         if(startTime <= 0L)
            return 0L;
         var nowNano = System.nanoTime();
         var elapsedNano = nowNano - startTime;
         if(elapsedNano <= 0L)
            return 0L;
         // Truncates to whole seconds, so 2.9 s reports as 2.
         return Duration.ofNanos(elapsedNano).toSeconds();
      }
      catch (Exception e)
      {
         return 0L;
      }
   }

   private static String formatElapsed(long seconds)
   {
      // Zero seconds is reported as "0" rather than "00:00:00".
      if(seconds <= 0L)
         return "0";
      try{
         // For example, 3725 s gives 1 hour, 2 minutes and 5 seconds, formatted as "01:02:05".
         var hours = seconds / 3600;
         var minutes = (seconds % 3600) / 60;
         var remainingSeconds = seconds % 60;
         return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
      }
      catch (Exception e)
      {
         return "0";
      }
   }

   private static String formatElapsedCompact(long seconds)
   {
      if(seconds <= 0L)
         return "0";
      try{
         var hours = seconds / 3600;
         var minutes = (seconds % 3600) / 60;
         var remainingSeconds = seconds % 60;
         // Hours appear only when non-zero: 3725 s gives "1:02:05", while 125 s gives "2:05".
         if(hours > 0L)
            return String.format("%d:%02d:%02d", hours, minutes, remainingSeconds);
         return String.format("%d:%02d", minutes, remainingSeconds);
      }
      catch (Exception e)
      {
         return "0";
      }
   }
}
