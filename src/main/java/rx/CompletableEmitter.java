package rx;

import rx.annotations.Experimental;
import rx.functions.Cancellable;

/**
 * Emitter for completion or error signals that can also be associated with a resource.
 */
@Experimental
public interface CompletableEmitter {
    /**
     * Signals successful completion.
     */
    void onCompleted();

    /**
     * Signals an error.
     * @param error the Throwable to signal
     */
    void onError(Throwable error);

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
