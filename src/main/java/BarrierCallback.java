/**
 * Callback for {@link Barrier}
 * 
 * whenever the Barrier is reached, all threads waiting at the barrier are
 * blocked and the given method is called.
 */
public interface BarrierCallback {

    /**
     * Barrier is reached
     * 
     * this method is called whenever the barrier is reached.
     * 
     * Note that the calling thread should fall through the barrier as quickly as
     * possible.
     */
    void barrierReached();
}
