package rx;

import rx.annotations.Experimental;
import rx.functions.Cancellable;

/**
 * An {@link Observer} that can also be associated with a resource.
 *
 * @param <T> the value type to onNext with
 */
@Experimental
public interface Emitter<T> extends Observer<T> {
    /** Backpressure modes. */
    enum BackpressureMode {
        /**
         * Chooses how values beyond the requested amount are handled: NONE ignores requests, ERROR
         * fails, BUFFER queues, DROP discards, LATEST keeps only the newest.
         */
        NONE,
        ERROR,
        BUFFER,
        DROP,
        LATEST
    }

    /**
     * @return the current outstanding request amount
     */
    long requested();

    /**
     * Associates a subscription with this emitter.
     * @param subscription the resource to associate
     */
    void setSubscription(Subscription subscription);
    
    /**
     * Associates a cancellable resource with this emitter.
     * @param cancellable the resource to associate
     */
    void setCancellation(Cancellable cancellable);
}
