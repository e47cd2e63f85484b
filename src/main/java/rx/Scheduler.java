package rx;

import java.util.concurrent.TimeUnit;

import rx.annotations.Experimental;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.internal.schedulers.SchedulerWhen;
import rx.internal.subscriptions.SequentialSubscription;

/**
 * Represents an object that schedules units of work through {@link Worker}s.
 */
public abstract class Scheduler {

    /**
     * @return the current time in milliseconds
     */
    public long now() {
        return System.currentTimeMillis();
    }
    
    /**
     * Creates a {@link Worker} to schedule actions on.
     * @return a Worker
     */
    public abstract Worker createWorker();
    
    /**
     * @param <S> - the type of Scheduler to be returned
     * @param combine - the function that takes a two-level nested Observable sequence of a Completable and returns
     *            a Completable
     * @return a {@link SchedulerWhen} wrapping this Scheduler
     */
    @Experimental
    public <S extends Scheduler & Subscription> S scheduleWhen(Func1<Observable<Observable<Completable>>, Completable> combine) {
        // The cast is unchecked; S is whatever type the call site infers.
        return (S) new SchedulerWhen(combine, this);
    }
    
    /**
     * The clock drift tolerance, read from the system property "rx.scheduler.drift-tolerance"
     * in minutes (default 15). Beyond this drift, {@link Scheduler.Worker#schedulePeriodically(Action0, long, long, TimeUnit)}
     * resets its timing based on the current time.
     */
    static final long CLOCK_DRIFT_NANOS = 
            TimeUnit.MINUTES.toNanos(
                    Long.getLong(
                            "rx.scheduler.drift-tolerance", 
                            15));

    /**
     * A worker that runs scheduled actions.
     */
    public static abstract class Worker implements Subscription {

        /**
         * Schedules an Action for execution.
         *
         * @param action
         *            Action to schedule
         * @return a subscription to be able to prevent or cancel the execution of the action
         */
        public abstract Subscription schedule(Action0 action);

        /**
         * Schedule an Action to run after a delay.
         *
         * @param action
         *            Action to schedule
         * @param delayTime
         *            Time to wait before executing the action
         * @param unit
         *            Time unit of the delay time
         * @return Subscription to be able to unsubscribe from action
         */
        public abstract Subscription schedule(Action0 action, long delayTime, TimeUnit unit);
        
        /**
         * Schedules an action to be executed periodically. The action is rescheduled after each run;
         * the next run time is computed from the start time and the number of runs so far, unless the
         * clock has drifted beyond {@link #CLOCK_DRIFT_NANOS}, in which case it is computed from the current time.
         * @param action
         *            the Action to execute periodically
         * @param initialDelay
         *            time to wait before executing the action for the first time
         * @param period
         *            the interval at which the action should be executed subsequently
         * @param unit
         *            the time unit of {@code initialDelay} and {@code period}
         * @return a subscription to be able to unsubscribe
         */
        public Subscription schedulePeriodically(final Action0 action, long initialDelay, long period, TimeUnit unit) {
            final long periodInNanos = unit.toNanos(period);
            // now() is in milliseconds, so every tick computation works at millisecond resolution
            // even though it is held in nanoseconds.
            final long startInNanos = TimeUnit.MILLISECONDS.toNanos(now());
            final long firstNowNanos = startInNanos + unit.toNanos(initialDelay);

            final SequentialSubscription first = new SequentialSubscription();
            // The returned mas holds first, so unsubscribing it before the first run cancels that
            // run. Each later reschedule replaces what mas holds.
            final SequentialSubscription mas = new SequentialSubscription(first);
            final Action0 recursiveAction = new Action0() {
                long count;
                long lastNowNanos = startInNanos;
                long startForDriftInNanos = firstNowNanos;
               
                @Override
                public void call() {
                    // The action runs before the unsubscribe check; if it throws, no further run
                    // is scheduled.
                    action.call();
                    if (!mas.isUnsubscribed()) {
                        long nextTick;
                        // the clock is drifted if the current time with tolerance is less than the last tick or
                        // is bigger than last tick's expected time with the period and its tolerance
                        long nowNanos = TimeUnit.MILLISECONDS.toNanos(now());
                        // Drift means the clock went back by more than the tolerance since the
                        // last run, or moved forward past one period plus the tolerance. The
                        // tolerance is 15 minutes unless rx.scheduler.drift-tolerance is set.
                        if (nowNanos + CLOCK_DRIFT_NANOS < lastNowNanos 
                                || nowNanos >= lastNowNanos + periodInNanos + CLOCK_DRIFT_NANOS) {
                            nextTick = nowNanos + periodInNanos;
                            // The base is moved so later ticks stay count periods from it. With a
                            // 1s period and count now 3, the base becomes nextTick minus 3s.
                            startForDriftInNanos = nextTick - (periodInNanos * ++count);
                        } else {
                            // Without drift, ticks stay at a fixed rate from the first run's
                            // expected time. With initialDelay 0 and period 100ms they fall 100ms,
                            // 200ms and 300ms after start, however long each action took.
                            nextTick = startForDriftInNanos + (++count * periodInNanos);
                        }
                        lastNowNanos = nowNanos;
                        // When an action overran its slot the delay is negative, and it is passed
                        // to schedule() as is.
                        long delay = nextTick - nowNanos;
                        mas.replace(schedule(this, delay, TimeUnit.NANOSECONDS));
                    }
                }
            };
            first.replace(schedule(recursiveAction, initialDelay, unit));
            return mas;
        }

        /**
         * @return the current time in milliseconds
         */
        public long now() {
            return System.currentTimeMillis();
        }

    }

}
