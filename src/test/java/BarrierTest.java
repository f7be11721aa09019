import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.junit.Test;

/**
 * The rules that the rounds of columns rest on.
 */
public class BarrierTest {

    @Test(timeout = 30000)
    public void callbackRunsOncePerRoundWhileAllThreadsWait() throws Exception {
        final int parties = 3;
        final int rounds = 500;
        final AtomicIntegerArray arrived = new AtomicIntegerArray(parties); // last round each thread entered
        final AtomicInteger callbacks = new AtomicInteger();
        final AtomicInteger faults = new AtomicInteger();
        final Barrier barrier = new Barrier(parties, () -> {
            int round = callbacks.incrementAndGet();
            for (int i = 0; i < parties; i++) {
                if (arrived.get(i) != round) {
                    faults.incrementAndGet(); // a thread is missing or already in the next round
                }
            }
        });
        Thread[] threads = new Thread[parties];
        for (int i = 0; i < parties; i++) {
            final int id = i;
            threads[i] = new Thread(() -> {
                for (int round = 1; round <= rounds; round++) {
                    arrived.set(id, round);
                    barrier.sync();
                    if (callbacks.get() != round) {
                        faults.incrementAndGet(); // left before the callback of this round ran
                    }
                }
            });
            threads[i].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        assertEquals(rounds, callbacks.get());
        assertEquals(0, faults.get());
    }
}
