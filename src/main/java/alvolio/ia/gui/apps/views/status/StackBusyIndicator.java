package alvolio.ia.gui.apps.views.status;

import alvolio.share.swing.EDT;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * This {@code BusyIndicator} implementation maintains a stack of jobs
 * and notifies its subclass of the first item on that stack.
 * If an item on that stack is finished, the first item before that is notified, etc.
 */
public abstract class StackBusyIndicator implements BusyIndicator {

    /**
     * Newest job first; the head is the one shown.
     */
    private Deque<BusyJob> jobStack = new ArrayDeque<BusyJob>();

    public final synchronized void jobStarted(final BusyJob job) {
        jobStack.addFirst(job);
        updateJob(job);
    }

    /**
     * Sends a final update for the finished job before removing it, then shows the next job down,
     * or null when none remain.
     */
    public final synchronized void jobDone(final BusyJob job) {
        jobProgressed(job);
        if (jobStack.contains(job)) {
            jobStack.remove(job);
            updateJob(jobStack.isEmpty() ? null : jobStack.peekFirst());
        }
    }

    /**
     * Only the job on top of the stack causes an update; progress of covered jobs is ignored.
     */
    public final synchronized void jobProgressed(final BusyJob job) {
        if (!jobStack.isEmpty() && jobStack.peekFirst().equals(job)) {
            updateJob(job);
        }
    }

    protected final synchronized boolean isEmpty() {
        return jobStack.isEmpty();
    }

    protected final synchronized List<BusyJob> getStack() {
        return new ArrayList<BusyJob>(jobStack);
    }

    protected abstract void update(final BusyJob job);

    /**
     * Subclass updates always run on the event thread, whatever thread reported the job.
     */
    private void updateJob(final BusyJob job) {
        EDT.run(new Runnable() {
            public void run() {
                update(job);
            }
        });
    }

}
