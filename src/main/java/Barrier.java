/**
 * Reusable barrier for maxThreads threads with two phases. All threads gather, the callback runs
 * once, and then all threads leave before the next round may start.
 */
public class Barrier {

        int calledThreads; // counts how many threads already called in the barrier
        int releaseThreads; // counts how many threads already reached the barrier for phase 2

        int maxThreads; // the number of threads that have to reach the barrier
        private BarrierCallback callback;
        private boolean alreadyrel; // controls, that the notify was only once at phase 2 once per round
        private boolean alreadycal; // same for phase 1

        public Barrier(int n, BarrierCallback callback){
                this.maxThreads = n;
                this.calledThreads = 0;
                this.callback = callback;
                this.alreadyrel = false; // wasn't released till now
                // Starting at n lets the first round pass the entry wait at once.
                this.releaseThreads = n; // set automatically for the first lap
        }

        public synchronized void sync(){
                try {
                        // A thread that comes back quickly stays here until every thread has left
                        // the previous round, so it cannot be counted twice in one round.
                        while( releaseThreads < maxThreads){ // controls if every thread already reached the barrier for phase 2
                                wait(); // wait until the previous round is fully released
                        }

                        // for the switch with two phases
                        if(!alreadycal){ // controls, that switch was only once per round of threads
                                // Only the first thread of a round gets here. It reopens the
                                // callback and restarts the count, and later threads skip this
                                // because alreadycal is set.
                                this.alreadyrel = false; // now threads could be released again
                                this.alreadycal = true;
                                this.calledThreads = 0; // set called threads to zero (first round for phase 1 again)
                        }

                        calledThreads++; // increase the number of threads, who have reached the barrier

                        notifyAll(); // notify all possible threads, who called the switch

                        while( calledThreads < maxThreads ){ // wait till every thread reached the barrier for phase 1
                                wait();
                        }
                        if(!alreadyrel){ // controls, that notify was only called once per round
                                // Only the first thread to pass the wait above runs the callback.
                                // It holds the monitor meanwhile, so all other threads stay
                                // blocked until it returns.
                                callback.barrierReached(); // call the callback method
                                this.alreadyrel = true; // now no other thread can call again in the round of phase 2
                                this.alreadycal = false; // now threads could be called again
                                // Closes the entry until all maxThreads threads have passed the
                                // increment below.
                                this.releaseThreads = 0; // set countdown of threads for phase 2 zero
                        }

                        releaseThreads++; // every thread, that already worked on barrier and it is a new round for phase 2, increase this number
                        notifyAll(); // notify possible threads
                } catch(InterruptedException e){
                        System.out.println(e);
                        Thread.currentThread().interrupt(); // the caller sees the interrupt and stops
                }

        }
}
