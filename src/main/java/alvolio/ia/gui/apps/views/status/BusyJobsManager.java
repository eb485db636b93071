/*
 * Keeps one shared registry of running busy jobs and passes their start, progress and completion
 * on to registered indicators. Callers take the single instance and register indicators. For each
 * job they call notifyStarted before any notifyProgress, then notifyDone at the end. Each notify
 * method first sets the job's own busy, sub-job and progress fields, then calls the indicators. A
 * per-job snapshot of description and sub-job flag lets a progress call that neither raises the
 * percentage nor changes the snapshot return without notifying. The mutating methods are
 * synchronized on the instance, so indicators are called while that lock is held.
 */
package alvolio.ia.gui.apps.views.status;

import alvolio.share.util.StackTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This singleton notifies registered {@link BusyIndicator}s of started / progressed / done {@link BusyJob}s.
 */
public class BusyJobsManager {

    private static final Logger LOG = Logger.getLogger(BusyJobsManager.class.getName());
    /**
     * Created lazily by getInstance, whose static synchronized lock makes the first creation
     * happen once across threads.
     */
    private static BusyJobsManager instance;

    /**
     * Indicators are notified in registration order; the list allows duplicates, so registering
     * one indicator twice notifies it twice.
     */
    private List<BusyIndicator> indicators = new ArrayList<BusyIndicator>();
    /**
     * Maps each tracked job to its latest snapshot. A LinkedHashMap keeps first-insertion order
     * even when a key is put again, so getJobs returns jobs in the order they were started.
     */
    private Map<BusyJob, JobStatus> jobs = new LinkedHashMap<BusyJob, JobStatus>();

    private BusyJobsManager() {
    }

    public static synchronized BusyJobsManager getInstance() {
        if (instance == null) {
            instance = new BusyJobsManager();
        }
        return instance;
    }

    public synchronized void register(final BusyIndicator indicator) {
        indicators.add(indicator);
    }

    public synchronized void unregister(final BusyIndicator indicator) {
        indicators.remove(indicator);
    }

    public synchronized void notifyStarted(final BusyJob job) {
        final String description = job.getDescription();
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine(new StringBuilder("Started ").append(description).toString());
        }

        // Starting resets the job to a top-level job at progress 0 and replaces any earlier
        // snapshot, even for a job object that ran before.
        job.setBusy(true);
        job.setSubJob(false);
        job.setProgress(0);
        jobs.put(job, new JobStatus(description, false));
        for (final BusyIndicator indicator : indicators) {
            indicator.jobStarted(job);
        }
    }

    public synchronized void notifyProgress(final BusyJob job, int percentage) {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine(new StringBuilder("Progress ").append(job.getDescription()).append(": ").append(job.getProgress()).append(" -> ").append(percentage).toString());
        }

        // Rejects progress for a job that was never started or is already done, since notifyDone
        // clears the busy flag.
        if (!job.isBusy()) {
            throw new IllegalStateException(new StringBuilder("Job ").append(job).append(" is not started").toString());
        }

        // Clamps to the range 0 to 100; for example 130 becomes 100 and -5 becomes 0.
        if (percentage < 0) {
            percentage = 0;
        } else if (percentage > 100) {
            percentage = 100;
        }

        // The new snapshot is stored before the early return, so later calls compare against the
        // latest description and flag.
        JobStatus newStatus = new JobStatus(job.getDescription(), job.isSubJob());
        final JobStatus oldStatus = jobs.get(job);
        jobs.put(job, newStatus);
        // Example: a job at 40 that reports 30 with an unchanged snapshot returns silently. If its
        // description changed, the check fails, progress is set to 30 and indicators are told, so
        // progress can go down in that case.
        if (percentage <= job.getProgress() && newStatus.equals(oldStatus)) {
            return; // no work to do here
        }
        job.setProgress(percentage);
        for (final BusyIndicator indicator : indicators) {
            indicator.jobProgressed(job);
        }
    }

    public synchronized void notifyDone(final BusyJob job) {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine(new StringBuilder("Done with ").append(job.getDescription()).toString());
        }

        // Removed before the job fields are reset, so getJobs and hasJobs stop reporting it;
        // progress ends at 100.
        jobs.remove(job);
        job.setBusy(false);
        job.setSubJob(false);
        job.setProgress(100);
        for (final BusyIndicator indicator : indicators) {
            // Each indicator's exception is logged with its stack trace and the loop goes on, so
            // the remaining indicators still learn the job ended. notifyStarted and notifyProgress
            // have no such guard, so an exception there stops their loop and propagates.
            try {
                indicator.jobDone(job);
            } catch (RuntimeException e) {
                LOG.warning(new StringBuilder("Exception when informing an indicator that job '").
                        append(job).append("' is done:\n").append(StackTrace.trace(e)).toString());
            }
        }
    }

    /**
     * Not synchronized itself; it works on the copy from getJobs and returns true as soon as any
     * tracked job is below 100. A tracked job at 100 is one that reported 100 but has not yet been
     * passed to notifyDone.
     */
    public boolean hasJobs() {
        for (final BusyJob job : getJobs()) {
            if (job.getProgress() < 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy in start order, so callers can iterate without holding the lock.
     */
    synchronized Set<BusyJob> getJobs() {
        return new LinkedHashSet<BusyJob>(jobs.keySet());
    }

    /**
     * Value compared in notifyProgress to detect a changed description or sub-job flag; equals and
     * hashCode both use exactly these two fields.
     */
    private static class JobStatus {

        final String description;
        final boolean isSubJob;

        JobStatus(String description, boolean isSubJob) {
            this.description = description;
            this.isSubJob = isSubJob;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof JobStatus)) {
                return false;
            }
            JobStatus other = (JobStatus) o;
            if (isSubJob != other.isSubJob || !description.equals(other.description)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(description, isSubJob);
        }

        @Override
        public String toString() {
            // Produces text such as [Job 'Load' (subjob)] or [Job 'Load'].
            return  new StringBuilder("[Job '").append(description).append("'").
                    append(isSubJob ? " (subjob)]" : "]").toString();
        }
    }
}
