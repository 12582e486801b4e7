/*
 * Draws a logo image, read from a classpath resource on every paint call, at the top-left corner
 * of the given Graphics; the static field keeps the last image read.
 */
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

class PictDraw extends JComponent {
    public static BufferedImage img = null;

    @Override
    public void paint(Graphics g) {
        // The stream is closed automatically, and a read error is only printed before drawing goes
        // on.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("./onlogo.png")) {
            img = ImageIO.read(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        g.drawImage(img, 0, 0, this);
        g.finalize();
    }
}
