import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Shows the image that the MandelbrotThreads fill.
 * 
 * <p>A lightweight component, so that the repaint() of its frame redraws it.
 */
public class ImageCanvas2 extends Component {

    private Image image;

    public ImageCanvas2(Image image) {
        this.image = image;
    }

    // The whole image fits, so frame.pack() gives the window room for it.
    public Dimension getPreferredSize() {
        return new Dimension(image.getWidth(null), image.getHeight(null));
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }
}
