/*
 * Paints a white 400 by 300 rectangle across the panel and logs a line on each paint.
 */
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class BackgroundDraw extends JPanel {
    private int progress = 0;

    @Override
    public void paintComponent(Graphics g) {
        g.setColor(new Color(1.0f, 1.0f, 1.0f));
        g.fillRect(0, 0, 400, 300);
        System.out.println("BackGround!");
    }
}
