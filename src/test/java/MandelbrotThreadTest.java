import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The escape count that gives each pixel its grey.
 */
public class MandelbrotThreadTest {

    @Test
    public void escapeCountRunsFromOneToBoundary() {
        assertEquals(MandelbrotThread.BOUNDARY, MandelbrotThread.mandelbrot_test(0f, 0f)); // inside
        assertEquals(1, MandelbrotThread.mandelbrot_test(2f, 2f)); // far outside
        assertEquals(5, MandelbrotThread.mandelbrot_test(-1f, 0.5f)); // |z|^2 exceeds 4 at step 5
    }
}
