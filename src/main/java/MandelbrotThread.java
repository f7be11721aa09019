/**
 * Calculates the Mandelbrot in an interval [fromVal; maxVal]. 
 */
public class MandelbrotThread extends Thread {
    public static final int BOUNDARY = 256;
    private float aktVal;
    private float maxVal;
    private Barrier barrier;
    /**
     * Volatile because barrierReached reads it from another thread.
     */
    private volatile boolean ready;
    private Mandelbrot mandelbrot;
    
    public MandelbrotThread (float fromVal, float toVal, Barrier barrier, Mandelbrot mandelbrot) {
    	this.aktVal = fromVal;
    	this.maxVal = toVal;
    	this.barrier = barrier;
    	this.mandelbrot = mandelbrot;
    }

    /**
     * Iterates z = z*z + c from 0 and returns the step at which |z|^2 exceeds 4, a value from 1 up
     * to BOUNDARY.
     */
    static int mandelbrot_test (float cr, float ci) {
    	float zr = 0.0f;
    	float zi = 0.0f;
    	float save_zr = 0.0f;
    	int i = 0;
    	float sqlen;
    	do {
    		// zi needs the old zr, so zr is saved before it is overwritten.
    		save_zr = zr;
    		zr = zr*zr - zi*zi + cr;
    		zi = 2*save_zr*zi + ci;
    		sqlen = zr*zr + zi*zi;
    		i++;
    	} while (sqlen <= 4.0f && i < BOUNDARY);
    	return i;
    }

    // Is true, whenever this MandelbrotThread finished a partial calculation 
    // and is waiting at the barrier.
    public boolean isReady() {
    	return ready;
    }

    public void run() {
    	System.out.println (aktVal + " " + maxVal);
		// Every strip gets SIZE/s columns, rounded up: a thread that ended early would leave the
		// others waiting at the barrier for good. An interrupt ends the calculation.
		for (int n = (Mandelbrot.SIZE + mandelbrot.getS() - 1) / mandelbrot.getS(); n > 0 && !isInterrupted(); n--) {
		    ready = false;

		    // do the calculation in this interval
		    for (float ci = mandelbrot.y1; ci <= mandelbrot.y1+mandelbrot.dy*Mandelbrot.SIZE; ci += mandelbrot.dy) {
		        int color = mandelbrot_test (aktVal, ci);
		        mandelbrot.addPoint(color, aktVal, ci);
		    }
		    
		    aktVal+=mandelbrot.dx;
		    
		    // let the Barrier know that this thread is ready
		    ready = true;
		    // Blocks until every thread finishes its column, so all threads advance one column per
		    // round.
		    barrier.sync();
		}
		System.out.println ("End of calculation.");
    }
}
