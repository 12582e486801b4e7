/*
 * Builds a titled dialog body in Swing. The outer panel takes a compound border and a
 * BorderLayout, with a colored title bar in the north and a FlowLayout panel in the center. The
 * caller's component goes into that center panel. The title label is added only when a title is
 * given.
 */
package obtaVex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class JFrameUtils
{
    public static JPanel createDialogContent(String title, JComponent panel)
    {
        JPanel result = new JPanel();
        JPanel titlePanel = new JPanel();
        JPanel innerPanel = new JPanel();
        
        LineBorder b1 = new LineBorder(new Color(0.0F, 0.0F, 0.0F), 1);
        BevelBorder b2 = new BevelBorder(BevelBorder.RAISED);
        CompoundBorder compoundBorder = new CompoundBorder( b1, b2 );
        // The compound border draws a one-pixel black line outside a raised bevel.
        result.setBorder(compoundBorder);
        result.setLayout(new BorderLayout());
        result.add(titlePanel, BorderLayout.NORTH);
        result.add(innerPanel, BorderLayout.CENTER);
        innerPanel.setLayout(new FlowLayout());
        
        titlePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        EtchedBorder b3 = new EtchedBorder(EtchedBorder.LOWERED);
        titlePanel.setBackground(new Color(67, 136, 201));
        titlePanel.setBorder(b3);
        
        // With a null title, the blue title bar is still added but stays empty.
        if(title != null)
        {
            JLabel titleLabel = new JLabel(title + " ");
            titleLabel.setFont(new Font("Dialog", Font.BOLD, 13));
            titleLabel.setForeground(new Color(255, 255, 255));
            titlePanel.add(titleLabel);
        }
        
        // innerPanel uses FlowLayout, which ignores the BorderLayout constraint, so the component
        // keeps its preferred size and is centered.
        innerPanel.add(panel, BorderLayout.CENTER);
        
        return result;
    }
}
