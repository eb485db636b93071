package alvolio.ia.gui.apps.views.status;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Lists the running jobs, each with its progress and a button to cancel it.
 */
public class BusyJobsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final AbstractButton anchor;

    /**
     * Three columns per job (label, bar, cancel button). Zero rows lets the grid grow with the
     * jobs.
     */
    private final JPanel jobsPanel = new JPanel(new GridLayout(0, 3, 8, 4));

    /**
     * @param anchor The button below which the dialog is shown, or {@code null} to centre it.
     * @param modal true if the dialog blocks the rest of the application.
     */
    public BusyJobsDialog(AbstractButton anchor, boolean modal) {
        // With no anchor, the dialog has no owner window.
        super(anchor == null ? null : SwingUtilities.getWindowAncestor(anchor), "Running jobs",
                modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.anchor = anchor;
        jobsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(jobsPanel);
        // Hidden, not disposed, so the same dialog can be shown again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    /**
     * Refreshes the list and places the dialog before showing it.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The list is read once when shown. It is not updated while shown, except after a
            // cancel.
            refresh();
            // getLocationOnScreen throws for a component that is not showing, hence the check.
            if (anchor != null && anchor.isShowing()) {
                Point location = anchor.getLocationOnScreen();
                // Left edges aligned, just below the anchor.
                setLocation(location.x, location.y + anchor.getHeight());
            } else {
                setLocationRelativeTo(null);
            }
        }
        super.setVisible(visible);
    }

    private void refresh() {
        // Rebuilt from scratch, so jobs done since the last refresh drop out.
        jobsPanel.removeAll();
        for (final BusyJob job : BusyJobsManager.getInstance().getJobs()) {
            jobsPanel.add(new JLabel(job.getDescription()));
            JProgressBar progress = new JProgressBar(0, 100);
            progress.setValue(job.getProgress());
            progress.setStringPainted(true);
            jobsPanel.add(progress);
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    job.cancelAndNotify();
                    // Rebuilt so a job reported done disappears. A job whose cancel failed stays.
                    refresh();
                }
            });
            jobsPanel.add(cancel);
        }
        jobsPanel.revalidate();
        // Resizes the dialog to the new rows.
        pack();
    }

}
