import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the program, run through its window as a user would.
 */
public class MandelbrotTest {

    private Mandelbrot m;
    private final Map<String, TextField> fields = new HashMap<>();

    @After
    public void dispose() {
        if (m != null) {
            m.frame.dispose();
        }
    }

    @Test(timeout = 60000)
    public void startShowsTheDefaultArea() throws Exception {
        m = new Mandelbrot(2);
        assertEquals(2, awaitThreads());
        ImageCanvas2 canvas = find(m.frame, ImageCanvas2.class).get(0);
        assertEquals(new Dimension(Mandelbrot.SIZE + 1, Mandelbrot.SIZE + 1), canvas.getSize());
        // addPoint puts c = (0, 0) at pixel (201, 201) and c = (-2, -2) at (1, 1).
        assertEquals(grey(MandelbrotThread.BOUNDARY), screen(canvas, 201, 201, grey(MandelbrotThread.BOUNDARY)));
        assertEquals(grey(1), screen(canvas, 1, 1, grey(1)));
        // A point that addPoint gets later shows there too, in the grey of its count.
        m.addPoint(7, 0f, 0f);
        m.repaint();
        assertEquals(grey(7), screen(canvas, 201, 201, grey(7)));
    }

    @Test(timeout = 60000)
    public void uebernehmenRecomputesTheEnteredArea() throws Exception {
        m = new Mandelbrot(2);
        // A click while the start's threads compute ends them first. The float strips of this area
        // differ in their column count, and still every thread ends.
        enter("2", "-2", "-2", "-0.5", "2");
        awaitThreads();
        enter("3", "-1.5", "-1", "0.5", "1");
        assertEquals(3, awaitThreads());
        ImageCanvas2 canvas = find(m.frame, ImageCanvas2.class).get(0);
        // The middle is now (-0.5, 0): c = (0, 0) lies at pixel (301, 201), c = (-1.5, -1) at (1, 1).
        assertEquals(grey(MandelbrotThread.BOUNDARY), screen(canvas, 301, 201, grey(MandelbrotThread.BOUNDARY)));
        int corner = grey(MandelbrotThread.mandelbrot_test(-1.5f, -1f));
        assertEquals(corner, screen(canvas, 1, 1, corner));
    }

    @Test(timeout = 60000)
    public void inputMistakesRecomputeNothing() throws Exception {
        m = new Mandelbrot(2);
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            enter("3", "-1", "-1", "abc", "1");
            awaitThreads(); // those still computing the start's area go on with it and end
            enter("3", "abc", "-1", "0.5", "1");
            assertEquals(0, running().size());
            assertEquals(2, m.getS());
            enter("2", "0.5", "-1", "0.5", "1");
            assertEquals(0, running().size());
        } finally {
            System.setOut(out);
        }
        String printed = console.toString("UTF-8");
        assertTrue(printed, printed.contains("Bitte g\u00fcltige Zahlenwerte angeben."));
        assertTrue(printed, printed.contains("Bitte Werte ungleich Null eingeben."));
    }

    @Test(timeout = 60000)
    public void closingTheWindowEndsTheProgram() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Closer.class.getName())
                .inheritIO().start();
        try {
            assertTrue("the program did not end", p.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            p.destroyForcibly();
        }
    }

    /** Starts the program and closes its window while it computes. */
    public static class Closer {
        public static void main(String[] args) {
            Mandelbrot m = new Mandelbrot(2);
            m.frame.dispatchEvent(new WindowEvent(m.frame, WindowEvent.WINDOW_CLOSING));
        }
    }

    // Types the values into the fields, found by the labels they start with, and clicks "Übernehmen".
    private void enter(String threads, String x1, String y1, String x2, String y2) {
        if (fields.isEmpty()) {
            for (TextField f : find(m.frame, TextField.class)) {
                fields.put(f.getText(), f);
            }
        }
        fields.get("Anzahl Threads").setText(threads);
        fields.get("X1").setText(x1);
        fields.get("Y1").setText(y1);
        fields.get("X2").setText(x2);
        fields.get("Y2").setText(y2);
        Button press = find(m.frame, Button.class).get(0);
        press.dispatchEvent(new MouseEvent(press, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    }

    // Waits until the running MandelbrotThreads have ended and returns how many there were.
    private static int awaitThreads() throws InterruptedException {
        List<MandelbrotThread> threads = running();
        for (MandelbrotThread t : threads) {
            t.join();
        }
        return threads.size();
    }

    // The MandelbrotThreads that are alive.
    private static List<MandelbrotThread> running() {
        List<MandelbrotThread> found = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MandelbrotThread && t.isAlive()) {
                found.add((MandelbrotThread) t);
            }
        }
        return found;
    }

    // The components of the given type under c.
    private static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    // The grey that Mandelbrot.addPoint gives an escape count.
    private static int grey(int i) {
        return (i + i * 256 + i * 256 * 256) & 0xFFFFFF;
    }

    // The colour on screen at pixel (x, y) of the canvas, once it shows the expected one or after 5 s.
    private static int screen(Component canvas, int x, int y, int expected) throws Exception {
        Robot robot = new Robot();
        Point at = canvas.getLocationOnScreen();
        int rgb = 0;
        for (int i = 0; i < 50 && rgb != expected; i++) {
            rgb = robot.getPixelColor(at.x + x, at.y + y).getRGB() & 0xFFFFFF;
            Thread.sleep(100);
        }
        return rgb;
    }
}
