/*
 * Turns a SwingWorker into a BusyJob by listening to the worker's property changes. The STARTED
 * state calls notifyStarted, progress values call notifyProgress, and DONE calls notifyDone and
 * detaches the listener. The listener is attached in the constructor, so the job must exist before
 * the worker runs for STARTED to be seen; WorkerManager creates it before executing the worker.
 * Cancelling interrupts the worker and reports whether it is done.
 */
package alvolio.ia.gui.apps.views.status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

/**
 * Tracks the status of a background task.
 * Progress is reported to registered listeners, and can be cancelled.
 */
class WorkerJob extends BusyJob implements PropertyChangeListener {

    private final SwingWorker<?, ?> worker;
    private final String description;

    WorkerJob(final SwingWorker<?, ?> worker, final String description) {
        this.description = description;
        this.worker = worker;
        this.worker.addPropertyChangeListener(this);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean cancel() {
        worker.cancel(true);
        // cancel(true) may interrupt a running worker; isDone is true after a successful cancel,
        // so the result tells whether cancelling took effect.
        return worker.isDone();
    }

    public void propertyChange(final PropertyChangeEvent event) {
        final String propertyName = event.getPropertyName();
        if ("state".equals(propertyName)) {
            final SwingWorker.StateValue state = (SwingWorker.StateValue) event.getNewValue();
            if (state == SwingWorker.StateValue.STARTED) {
                notifyStarted();
            } else if (state == SwingWorker.StateValue.DONE) {
                notifyDone();
                // Detaches once done, since no further state or progress changes are expected.
                worker.removePropertyChangeListener(this);
            }
        } else if ("progress".equals(propertyName)) {
            // SwingWorker's progress property is an int from 0 to 100, delivered boxed as an
            // Integer.
            notifyProgress((Integer) event.getNewValue());

        }
    }

}
