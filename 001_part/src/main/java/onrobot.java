/*
 * Shows a borderless 400 by 300 white window at screen position 200,150, paints the logo onto it
 * once, then steps the loading bar from 0 to 100 percent on a separate thread and ends the
 * program. The bar and the logo are drawn straight onto the frame's Graphics rather than through
 * Swing's own painting.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class onrobot {
    private static void createAndShowGUI() {
        JFrame frame = new JFrame("AbsoluteLayoutDemo");

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);


        Container pane = frame.getContentPane();

        // A null layout leaves every position to the setBounds calls below.
        pane.setLayout(null);

        RectDraw loading_screen = new RectDraw();
        BackgroundDraw background_screen = new BackgroundDraw();
        JComponent pict_draw = new PictDraw();

        Insets insets = pane.getInsets();



        background_screen.setPreferredSize(new Dimension(400, 300));
        Dimension size = background_screen.getPreferredSize();
        background_screen.setBounds(0 + insets.left, 0 + insets.top,
                size.width, size.height);

        loading_screen.setPreferredSize(new Dimension(200, 30));
        size = loading_screen.getPreferredSize();
        loading_screen.setBounds(100 + insets.left, 250 + insets.top,
                size.width, size.height);

        int frame_width = 400, frame_height = 300;
        int offset_x = 200, offset_y = 150;

        frame.setBounds(offset_x, offset_y, frame_width, frame_height);

        frame.setUndecorated(true);

        frame.getContentPane().setBackground(new Color(1.0f, 1.0f, 1.0f));

        frame.setVisible(true);

        // Drawing needs a Graphics from a frame that is already visible, so this call comes after
        // setVisible.
        pict_draw.paint(frame.getGraphics());

        // 101 steps of 17 ms each run for about 1.7 seconds. Then a 350 ms pause precedes exit.
        // They run on a thread of their own, so the event thread stays free to paint the window.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The bound is inclusive, so the last step paints the bar full.
                for (int i = 0; i <= 100; ++i) {
                    loading_screen.setProgress(i);
                    try {
                        // Each step takes a fresh Graphics and disposes of it afterwards, and the
                        // bar's offsets apply in frame coordinates.
                        Graphics g = frame.getGraphics();
                        loading_screen.paintComponent(g);
                        g.dispose();
                        Thread.sleep(17);
                    } catch (InterruptedException e) {}
                }
                try {
                    Thread.sleep(350);
                } catch (InterruptedException e) {}
                // Exiting ends the JVM, which also closes the window.
                System.exit(0);
            }
        }).start();
    }

    public static void main(String[] args) {
        // Building the window is queued onto the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                createAndShowGUI();

            }
        });
}


}
