package com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * SleepTimer is an implementation of a sleep timer which is independent of views.
 */
 public class SleepTimer
{
    // The maximum value of time in the seek bar.
    private long maxDuration = (long) (TimeUnit.HOURS.toMillis(1) * 1.2f);
    // current time
    private long remainingMs = TimeUnit.HOURS.toMillis(1);
    // Are we currently running or stopped?
    private boolean running;
    // Interface of Listener to implement in order to be notified about each tick.
    public interface TickListener
    {
        void onTick(long remainingMs, long maxDurationMs);
    }
    // List of listeners to notify.
    private final List<TickListener> tickListeners;
    // Interface of Listener to implement in order to be notified about the running state.
    public interface StateListener
    {
        void onStateChanged(boolean isRunning, long remainingMs);
    }
    // List of listeners to notify.
    private final List<StateListener> stateListeners;
    // Interface of Listener to implement in order to be notified about the end.
    public interface FinishListener
    {
        void onFinished();
    }
    // List of listeners to notify.
    private final List<FinishListener> finishListeners;
    // Called when the countdown reaches zero: pauses the playback.
    private void onCountdownFinished()
    {
        // Puts back the play order mode read in start().
        player.setPlayOrderMode(playerSleepValue);
        setRunning(false);
        PlayerManager player = PlayerManager.requireInstance();
        if (player.isPlaying())
        {
            player.pause();
        }
        // Listeners run after playback is paused and the state is reported as stopped.
        notifyFinished();
    }
    // Singleton instance.
    private static SleepTimer instance;
    // The 1-second value in milliseconds.
    private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Lazy, unsynchronized creation. The constructor's plain Handler binds to the calling thread's
     * Looper, so the first call must come from a thread that has one.
     */
    public static SleepTimer getInstance()
    {
        if (instance == null)
        {
            instance = new SleepTimer();
        }
        return instance;
    }
    // The main thread, on which the listeners are notified.
    private final Thread mainThread;
    // Notifies the state listeners.
    private void notifyStateChanged()
    {
        // Calls from other threads are reposted to the main thread, so listeners always run there.
        // The values read are those current when the post runs.
        if (Thread.currentThread() != mainThread)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyStateChanged();
                }
            });
            return;
        }
        synchronized(stateListeners)
        {
            for (int i = 0, count = stateListeners.size(); i < count; ++i)
            {
                stateListeners.get(i).onStateChanged(running, remainingMs);
            }
        }
    }
    // Notifies the tick listeners.
    private void notifyTick()
    {
        if (Thread.currentThread() != mainThread)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyTick();
                }
            });
            return;
        }
        synchronized(tickListeners)
        {
            for (int i = 0, count = tickListeners.size(); i < count; ++i)
            {
                tickListeners.get(i).onTick(remainingMs, maxDuration);
            }
        }
    }
        // Handler to notify the listeners.
    private final Handler mainHandler;
    // Notifies the finish listeners.
    private void notifyFinished()
    {
        if (Thread.currentThread() != mainThread)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyFinished();
                }
            });
            return;
        }
        synchronized(finishListeners)
        {
            for (int i = 0, count = finishListeners.size(); i < count; ++i)
            {
                finishListeners.get(i).onFinished();
            }
        }
    }
    // The last time we updated since the last {@link SystemClock#elapsedRealtime()}
    private long lastTickTime;
    // Schedule a new tick, based on the elapsed time.
    private void scheduleTick(long now)
    {
        // A tick 1–2 s late shortens the next delay. E.g. 1.3 s since the last tick gives 0.7 s.
        // Gaps of 1 s or less, or 2 s or more, use a full second.
        long delay = ONE_SECOND_MILLIS;
        // In case the last tick came late by less than a second,
        // schedule the next call sooner to catch up.
        if ((now - lastTickTime) > ONE_SECOND_MILLIS
                && (now - lastTickTime) < 2L * ONE_SECOND_MILLIS)
        {
            delay = 2L * ONE_SECOND_MILLIS - (now - lastTickTime);
        }
        // The tick subtracts the real elapsed time since this moment, so late ticks do not lose
        // time.
        lastTickTime = now;
        // Update counter and schedule a new tick.
        tickHandler.postDelayed(tickRunnable, delay);
    }
    // Start or restart (reset) the timer.
    private void startCountdown()
    {
        // Restarting goes through cancel(), which puts back the saved play order mode first.
        if (running != false)
        {
            cancel();
        }
        setRunning(true);
    }
    // Starts or stops the countdown.
    private void setRunning(boolean running)
    {
        // Removed first so at most one tick is ever pending.
        tickHandler.removeCallbacks(tickRunnable);
        if (running)
        {
            // Schedule tick counter.
            scheduleTick(SystemClock.elapsedRealtime());
        }
        this.running = running;
        notifyStateChanged();
    }
    // Set the max duration to the sleep timer and its time.
    public void setTime(long timeMs, boolean changeMaxAndSet)
    {
        if (changeMaxAndSet)
        {
            // E.g. 30 min gives a maximum of 36 min. Otherwise the maximum only grows to fit
            // timeMs.
            maxDuration = (long) (1.2f * timeMs);
        }
        else if (timeMs > maxDuration)
        {
            maxDuration = timeMs;
        }
        remainingMs = timeMs;
        notifyTick();
        // A running timer restarts so the next tick counts from now.
        if (running)
        {
            startCountdown();
        }
    }
    // Remove a tick listener from the tick listeners list.
    public boolean removeTickListener(TickListener tickListener)
    {
        synchronized(tickListeners)
        {
            return tickListeners.remove(tickListener);
        }
    }
    // Remove a state listener from the state listeners list.
    public boolean removeStateListener(StateListener stateListener)
    {
        synchronized(stateListeners)
        {
            return stateListeners.remove(stateListener);
        }
    }
    // Remove a finish listener from the finish listeners list.
    public boolean removeFinishListener(FinishListener finishListener)
    {
        synchronized(finishListeners)
        {
            return finishListeners.remove(finishListener);
        }
    }
    // Handler and Runnable to register a timer.
    private final Handler tickHandler;
    private final Runnable tickRunnable;
    private int playerSleepValue;
    // The player manager.
    private PlayerManager player;
    // Stops the countdown timer.
    public void cancel()
    {
        tickHandler.removeCallbacks(tickRunnable);
        // Before any start() this writes 0, the constructor's initial value.
        player.setPlayOrderMode(playerSleepValue);
        setRunning(false);
    }
    // Gets the remaining time in ms.
    public long getRemainingMs()
    {
        return remainingMs;
    }
    // Gets the max time in ms.
    public long getMaxDuration()
    {
        return maxDuration;
    }
    // Are we currently running or stopped?
    public boolean isRunning()
    {
        return running;
    }
    // Add a tick listener to the tick listeners list.
    public boolean addTickListener(TickListener tickListener)
    {
        synchronized(tickListeners)
        {
            // Null and duplicate listeners are rejected with false.
            if (tickListener != null && tickListeners.contains(tickListener) == false)
            {
                return tickListeners.add(tickListener);
            }
        }
        return false;
    }
    // Add a state listener to the state listeners list.
    public boolean addStateListener(StateListener stateListener)
    {
        synchronized(stateListeners)
        {
            if (stateListener != null && stateListeners.contains(stateListener) == false)
            {
                return stateListeners.add(stateListener);
            }
        }
        return false;
    }
    // Add a finish listener to the finish listeners list.
    public boolean addFinishListener(FinishListener finishListener)
    {
        synchronized(finishListeners)
        {
            if (finishListener != null && finishListeners.contains(finishListener) == false)
            {
                return finishListeners.add(finishListener);
            }
        }
        return false;
    }
    // Starts the timer.
    public void start()
    {
        // Read before startCountdown runs, so cancel() and onCountdownFinished() can restore it.
        playerSleepValue = player.getPlayOrderMode();
        startCountdown();
    }
    private SleepTimer() {
        finishListeners = new ArrayList<>();
        stateListeners = new ArrayList<>();
        tickListeners = new ArrayList<>();
        tickHandler = new Handler();
        tickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (running == false)
                {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                // Remove the time elapsed since the last tick.
                remainingMs = Math.max(0, remainingMs - (now - lastTickTime));
                notifyTick();
                // Check if finished count down timer.
                if (remainingMs == 0L)
                {
                    onCountdownFinished();
                }
                else
                {
                    // Schedule a new tick, based on the remaining seconds.
                    tickHandler.removeCallbacks(SleepTimer.this.tickRunnable);
                    scheduleTick(now);
                }
            }
        };
        playerSleepValue = 0;
        Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        // Posts explicitly to the main Looper, unlike tickHandler, which uses the creating
        // thread's Looper.
        mainHandler = new Handler(mainLooper);
        player = PlayerManager.requireInstance();
    }
}
