package obtaVex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The JPanel for the progress bar
 *
 */
public class ProgressBarPanel extends JPanel {

    /**
     * Static, so the setters act on the bar of the most recently constructed panel.
     */
    private static JProgressBar progressBar;
    private static int counter;

    /**
     * Make a new progress bar panel
     *
     * @param total The total amount of work to be done
     * @param show_cancel_button Show cancel button if true
     */
    public ProgressBarPanel(int total, boolean show_cancel_button) {
        initComponents();
        counter = 0;
        // Must follow initComponents, which creates jProgressBar1.
        progressBar = jProgressBar1;
        // A total of zero or less gives an indeterminate bar, and setProgress and setProgressTotal
        // then ignore their values.
        if (total <= 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setMaximum(total);
        }
        cancelButton.setVisible(show_cancel_button);
    }

    /**Sets the status of the progress bar
     *
     * @param p The current amount of work done
     */
    public static synchronized void setProgress(int p) {
        // Does nothing before any panel exists or while the bar is indeterminate.
        if (progressBar != null && !progressBar.isIndeterminate()) {
            progressBar.setValue(p);
        }
    }

    /**Sets the total status of the progress bar
     *
     * @param total The total amount of work to be done
     */
 public static synchronized void setProgressTotal(int total) {
        // Same guard as setProgress: no panel yet, or an indeterminate bar, leaves the maximum
        // unchanged.
        if (progressBar != null && !progressBar.isIndeterminate()) {
            progressBar.setMaximum(total);
        }
    }

    private JButton cancelButton;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JProgressBar jProgressBar1;

    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jProgressBar1 = new JProgressBar();
        jPanel2 = new JPanel();
        cancelButton = new JButton();

        setLayout(new BorderLayout());

        jLabel1.setText("Please_wait");
        jPanel1.add(jLabel1);

        jPanel1.add(jProgressBar1);

        add(jPanel1, BorderLayout.NORTH);

        cancelButton.setText("CANCEL");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel2.add(cancelButton);

        add(jPanel2, BorderLayout.CENTER);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
    }
}
