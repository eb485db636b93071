package alvolio.ia.gui.apps.views.status;

/**
 * A job that keeps the application busy. It reports its course to the {@link BusyJobsManager},
 * which keeps its state.
 */
public abstract class BusyJob {

    /**
     * The fields are volatile so values set on one thread are seen on another, such as the dialog
     * reading progress. No two of them change together atomically.
     */
    private volatile boolean busy = false;

    private volatile boolean subJob = false;

    private volatile int progress = 0;

    /** Gets the text that describes the job to the user. */
    public abstract String getDescription();

    /**
     * Cancels the job.
     * @return true if the job is cancelled.
     */
    public abstract boolean cancel();

    /** Tells whether the job is running. */
    public boolean isBusy() {
        return busy;
    }

    /** Sets whether the job is running. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** Tells whether the job is a part of another job. */
    public boolean isSubJob() {
        return subJob;
    }

    /** Sets whether the job is a part of another job. */
    public void setSubJob(boolean subJob) {
        this.subJob = subJob;
    }

    /** Gets the progress, in percent. */
    public int getProgress() {
        return progress;
    }

    /** Sets the progress, in percent. */
    public void setProgress(int progress) {
        // Not clamped. The dialog shows it in a 0 to 100 bar.
        this.progress = progress;
    }

    /** Reports that the job starts. */
    public void notifyStarted() {
        BusyJobsManager.getInstance().notifyStarted(this);
    }

    /** Reports the job's progress, in percent. */
    public void notifyProgress(int percentage) {
        // Unlike setProgress, this goes through the manager, which keeps the job's state.
        BusyJobsManager.getInstance().notifyProgress(this, percentage);
    }

    /** Reports that the job is done. */
    public void notifyDone() {
        BusyJobsManager.getInstance().notifyDone(this);
    }

    /** Cancels the job and, if that worked, reports it done. */
    public void cancelAndNotify() {
        // A job whose cancel returns false is not reported done and stays with the manager.
        if (cancel()) {
            notifyDone();
        }
    }

    /** Gives the description. */
    @Override
    public String toString() {
        return getDescription();
    }

}
