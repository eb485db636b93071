package alvolio.ia.gui.kernel;

import alvolio.ia.gui.kernel.menus.MenuManager;
import alvolio.share.swing.EDT;

import java.util.ArrayList;
import java.util.List;

/**
 * The application site: holds the menus and runs the jobs that wait for the application to start.
 */
public class SiteApplication {

    /**
     * Guarded by the class lock taken in getSite.
     */
    private static SiteApplication site;

    private final MenuManager menuManager = new MenuManager();

    /** Jobs queued before the start, in the order they came. */
    private final List<Runnable> waitingJobs = new ArrayList<Runnable>();

    /**
     * Guarded by this, as is waitingJobs.
     */
    private boolean started = false;

    private SiteApplication() {
    }

    /**
     * Gets the site, created on the first call.
     */
    public static synchronized SiteApplication getSite() {
        if (site == null) {
            site = new SiteApplication();
        }
        return site;
    }

    /**
     * Gets the manager of the main menu bar and tool bar.
     */
    public MenuManager getMenuManager() {
        return menuManager;
    }

    /**
     * Runs the job now when the site has started, else when it starts.
     * @param onEventThread true to run the job on the event thread.
     */
    public void runWhenStarted(final SiteJob job, boolean onEventThread) {
        Runnable runnable = job;
        if (onEventThread) {
            runnable = new Runnable() {
                public void run() {
                    EDT.run(job);
                }
            };
        }
        // The check and the add share the lock with start. Otherwise a job added after start
        // copied the list would never run.
        synchronized (this) {
            if (!started) {
                waitingJobs.add(runnable);
                return;
            }
        }
        // Runs outside the lock, on the caller's thread, so the job can call back into the site.
        runnable.run();
    }

    /**
     * Starts the site once: makes the actions, then runs the waiting jobs in order.
     */
    public void start() {
        List<Runnable> jobs;
        synchronized (this) {
            if (started) {
                return;
            }
            // Made under the lock. A concurrent runWhenStarted waits, so no job runs before the
            // actions exist.
            menuManager.makeActions();
            started = true;
            jobs = new ArrayList<Runnable>(waitingJobs);
            waitingJobs.clear();
        }
        // Run on the thread calling start, in queue order. A job added now runs at once and may
        // come before these finish.
        for (Runnable job : jobs) {
            job.run();
        }
    }

}
