import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

/**
 * Calculates a Mandelbrot and layouts the display.
 * 
 * <p>The {@link Mandelbrot} spans from (x1, y1) to (x2, y2).
 */
public class Mandelbrot implements BarrierCallback, MouseListener {

    /**
     * Image side in pixels. The image is SIZE+1 wide and high, so index SIZE exists.
     */
    public static final int SIZE = 400;
    private BufferedImage image;
    private ImageCanvas2 canvas;
    final Frame frame;
    private TextField ts, tx1, ty1, tx2, ty2;
    private Button press; // button "Übernehmen"
    private MandelbrotThread [] threads;
    private int s;
    // top left (x1, y1), step sizes (dx, dy) and middle of the displayed area
    public float x1, y1, dx, dy, midPosx, midPosy;

    // Initialization section.

    // Creates a mandelbrot with given number of calculating threads.
    public Mandelbrot(int s) {
        this.x1 = -2.0f; // standard top left x-coordinate
        this.y1 = -2.0f; // standard top left y-coordinate
        this.dx = 0.01f; // step size in x-direction
        this.dy = 0.01f; // step size in y-direction
        this.midPosx = 0.0f; // default middle, recalculated on new input
        this.midPosy = 0.0f; // default middle, recalculated on new input
        frame = new Frame();
        ts = new TextField ("Anzahl Threads", 20);
        tx1 = new TextField ("X1", 20);
        ty1 = new TextField ("Y1", 20);
        tx2 = new TextField ("X2", 20);
        ty2 = new TextField ("Y2", 20);
        press = new Button ("\u00dcbernehmen");
        this.s = s;
        System.out.println ("initializing Canvas.");
        initializeCanvas();
        recalculate();
    }

    // Recalculates the mandelbrot.
    private void recalculate() {
        // One barrier party per thread. Each time all s threads finish a column, barrierReached
        // repaints.
        Barrier b = new Barrier (s, this);
        threads = new MandelbrotThread[s];
        float aktStart = x1;
        // Width of each thread's strip. For example, dx=0.01, SIZE=400 and s=2 give 2.0, so the
        // strips are [-2,0) and [0,2).
        float dist = dx *Mandelbrot.SIZE /s;
        System.out.println ("Initializing Threads.");

        // creates the threads
        for (int i =0; i < s; i++) {
            threads[i] = new MandelbrotThread (aktStart, aktStart+dist, b, this);
            aktStart += dist;
        }
        
        System.out.println ("Starting Threads.");

        // runs the threads
        for (int i = 0; i < s; i++) {
            threads[i].start();
        }
    }

    // Interrupts the running threads and waits until they have ended.
    private void endThreads() {
        for (int i = 0; i < threads.length; i++) {
            threads[i].interrupt();
        }
        try {
            for (int i = 0; i < threads.length; i++) {
                threads[i].join();
            }
        } catch (InterruptedException e) {
            System.out.println(e);
        }
    }

    public int getS() {
        return s;
    }

    /**
     * Runs inside Barrier.sync while all threads are blocked there, and each thread sets ready
     * before it calls sync.
     */
    public void barrierReached() {
        // checks that all threads are really ready
        for (int i = 0; i < threads.length; i++) {
            if (!threads[i].isReady()) {
                throw new RuntimeException ("Unreachable situation.");
            }
        }
        repaint();
    }

    public static void main(String [] args) {
        new Mandelbrot(2);
    }

    public void initializeCanvas() {
        image = new BufferedImage (SIZE +1, SIZE+1, BufferedImage.TYPE_3BYTE_BGR);
        canvas = new ImageCanvas2 (image);
        // Closing the window ends the whole program, including the calculation threads.
        frame.addWindowListener(new WindowAdapter() {
                public void windowClosing (WindowEvent e) {
                    frame.setVisible(false);
                    frame.dispose();   
                    System.exit(0);
                }
            });
        press.addMouseListener(this);
        frame.setLayout (new BorderLayout()); // BorderLayout area
        Panel p1 = new Panel();
        p1.setLayout(new BorderLayout());
        Panel p2 = new Panel();
        p2.setLayout(new BorderLayout());
        p1.add(ts, "North");
        p1.add(ty1,"East");
        p1.add(tx1, "West");
        p2.add(ty2, "East");
        p2.add(tx2, "West");
        p2.add(press, "South");
        p2.add(p1, "North");
        frame.add (p2, "South");
        frame.add (canvas, "Center");
        frame.pack();
        frame.setVisible (true);
    }

    public void repaint() {
        image.flush();
        frame.repaint();
    }

    // Adds (x, y, color) to the image. Since this is called from within
    // multiple threads simultaneously, it must be thread safe.
    public synchronized void addPoint (int i, float cr, float ci) {
        // Maps a point to a pixel around the middle. For example, cr=-2, midPosx=0 and dx=0.01
        // give round(-199.5)=-199, plus 200 gives column 1.
        int x = Math.round((cr-midPosx) / dx + 0.5f) + SIZE / 2;
        int y = Math.round((ci-midPosy) / dy + 0.5f) + SIZE / 2;
        // The same i is placed in the blue, green and red bytes, so i=1 gives 0x010101.
        image.setRGB (x, y, i+(i*256)+(i*256*256));
    }

    public void mousePressed (MouseEvent e) {
    }

    // reads the input fields and recalculates the Mandelbrot
    public void mouseClicked (MouseEvent e) {
        if (e.getSource() == press) {
            // read the input
            try {
                float x1 = Float.parseFloat( tx1.getText()); 
                float y1 = Float.parseFloat( ty1.getText());
                // Step per pixel so that SIZE pixels span the entered range. For example, x1=-2
                // and x2=2 give 0.01.
                float dx = (Float.parseFloat( tx2.getText())-x1) / Mandelbrot.SIZE;
                float dy = (Float.parseFloat( ty2.getText())-y1) / Mandelbrot.SIZE;
                int s = Integer.parseInt( ts.getText());
                // The running threads read these fields, so they end before the fields change.
                endThreads();
                this.x1 = x1;
                this.y1 = y1;
                this.dx = dx;
                this.dy = dy;
                this.s = s;
            } catch ( NumberFormatException ex) {
                System.out.println("Bitte g\u00fcltige Zahlenwerte angeben.");
                // The fields keep their values, so running threads go on with their area.
                return;
            }
            // Middle used by addPoint to center the range. For example, x1=-2 and dx=0.01 give 0.
            midPosx = x1 + (SIZE/2) * dx; // calculates middle x-coordinate
            System.out.println(midPosx + ""); // only console output for test!
            midPosy = y1 + (SIZE/2) * dy; // calculates middle y-coordinate
            System.out.println(midPosy + ""); // only console output for test!
            // With dy=0 the column loop in MandelbrotThread would never advance, with s=0 no
            // threads would start, and a negative s fits no array.
            if ( dx != 0 && dy != 0 && s > 0) { // checks for non-zero values and s > 0
                recalculate(); // redoes the calculation with new specifications
            } else {
                System.out.println("Bitte Werte ungleich Null eingeben.");
            }
        }
    }
    public void mouseReleased (MouseEvent e) {

    }
    public void mouseEntered (MouseEvent e) {

    }
    public void mouseExited (MouseEvent e) {

    }
}
