/*
 * Runs SwingWorkers and holds each one in a concurrent set until it reaches DONE, so dispose can
 * cancel every worker still running. The two-argument execute also wraps the worker in a
 * WorkerJob. That job is created before the worker starts, so its listener sees the STARTED state.
 */
package alvolio.ia.gui.apps.views.status;

import alvolio.share.util.ConcurrentHashSet;
import alvolio.share.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.SwingWorker;

/**
 * Executes SwingWorkers and keeps track of them.
 */
public class WorkerManager implements PropertyChangeListener, Disposable {

    private final Set<SwingWorker<?, ?>> workers = new ConcurrentHashSet<SwingWorker<?, ?>>();

    public BusyJob execute(final SwingWorker<?, ?> worker, String description) {
        final BusyJob job = new WorkerJob(worker, description);
        execute(worker);
        return job;
    }

    public void execute(final SwingWorker<?, ?> worker) {
        // Added to the set before execute, so a worker that finishes quickly is still removed
        // afterwards by the DONE event.
        workers.add(worker);
        worker.addPropertyChangeListener(this);
        worker.execute();
    }

    public void propertyChange(final PropertyChangeEvent event) {
        final String propertyName = event.getPropertyName();
        if ("state".equals(propertyName)) {
            final SwingWorker.StateValue state = (SwingWorker.StateValue) event.getNewValue();
            if (state == SwingWorker.StateValue.DONE) {
                // This listener is only added to workers in execute, so the source is always a
                // worker.
                final SwingWorker<?, ?> worker = (SwingWorker<?, ?>) event.getSource();
                worker.removePropertyChangeListener(this);
                workers.remove(worker);
            }
        }
    }

    public void dispose() {
        // Iterates over a copy because cancelled workers are removed from the set by their DONE
        // events while the loop is still running.
        for (final SwingWorker<?, ?> worker : new ArrayList<SwingWorker<?, ?>>(workers)) {
            worker.cancel(true);
        }
    }

}
