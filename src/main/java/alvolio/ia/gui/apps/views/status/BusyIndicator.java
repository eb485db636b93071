package alvolio.ia.gui.apps.views.status;

/**
 * Shows the user which jobs are running; registered with the {@link BusyJobsManager}.
 */
public interface BusyIndicator {

    /** Called when a job starts. */
    void jobStarted(BusyJob job);

    /** Called when a job's progress, description or sub-job flag changes. */
    void jobProgressed(BusyJob job);

    /** Called when a job is done. */
    void jobDone(BusyJob job);

}
