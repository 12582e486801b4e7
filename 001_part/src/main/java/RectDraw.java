/*
 * Draws a grey loading bar, a 200 by 10 outline at y 250, filled in proportion to a 0 to 100
 * progress value set from outside.
 */
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class RectDraw extends JPanel {
    private int progress = 0;
    private int width = 200;
    private int height = 10;
    /**
     * Centres the bar in a 400-pixel width: (400 - 200) / 2 = 100.
     */
    private int x_offset = (400 - width) / 2;
    private int y_offset = 250;

    @Override
    public void paintComponent(Graphics g) {
        g.setColor(new Color(0.462745f, 0.462745f, 0.462745f));

        g.drawRect(x_offset, y_offset, width, height);

        // At progress 50 the fill is (200 - 3) * 50 / 100 = 98 pixels wide, inset 2 pixels inside
        // the outline.
        if (progress > 0)
            g.fillRect(x_offset + 2, y_offset + 2, (width - 3) * progress / 100, height - 3);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
