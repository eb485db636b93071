/*
 * Tests how busy jobs report to indicators through the singleton BusyJobsManager, how
 * WorkerManager wraps SwingWorkers as jobs, and how the stop action cancels jobs. A recording
 * indicator turns each callback into text made of the event, the job's description and its
 * progress, so the expected lists show exactly which notifications were passed on. The recorder is
 * unregistered after each test because the manager outlives the test instance. Waiting is done
 * either by running an empty task on the event thread or by polling a job's state.
 */
package alvolio.ia.gui.apps.views.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alvolio.ia.gui.kernel.SiteApplication;
import alvolio.ia.gui.kernel.menus.Retarget;
import alvolio.share.swing.Components;
import alvolio.share.swing.EDT;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingWorker;

import org.junit.After;
import org.junit.Test;

public class BusyJobsTest {

    private final BusyJobsManager manager = BusyJobsManager.getInstance();

    private final List<String> events = new ArrayList<String>();

    /**
     * Description and progress are read at callback time, so later changes to the job show up in
     * later events.
     */
    private final BusyIndicator recorder = new BusyIndicator() {
        public void jobStarted(BusyJob job) {
            events.add("started " + job + " " + job.getProgress());
        }

        public void jobProgressed(BusyJob job) {
            events.add("progress " + job + " " + job.getProgress());
        }

        public void jobDone(BusyJob job) {
            events.add("done " + job + " " + job.getProgress());
        }
    };

    /**
     * A job whose description can be changed between notifications and which records whether
     * cancel was called.
     */
    private static class Job extends BusyJob {

        String description;

        boolean cancelled = false;

        Job(String description) {
            this.description = description;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return true;
        }
    }

    @After
    public void unregister() {
        manager.unregister(recorder);
    }

    /**
     * runWaiting queues behind tasks posted earlier to the event thread, so returning means those
     * tasks have run.
     */
    private static void flushEventThread() {
        EDT.runWaiting(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Polls every 10 ms for up to 500 rounds (about five seconds) and then asserts, so a timeout
     * fails with the actual values instead of hanging.
     */
    private static void await(BusyJob job, boolean busy, int progress) throws InterruptedException {
        for (int i = 0; i < 500 && (job.isBusy() != busy || job.getProgress() != progress); i++) {
            Thread.sleep(10);
        }
        assertEquals(busy, job.isBusy());
        assertEquals(progress, job.getProgress());
    }

    @Test
    public void onlyRisingProgressOrChangedStatusReachesIndicators() {
        manager.register(recorder);
        Job job = new Job("a");
        // Trace: start reports 0 and 40 passes; the repeated 40 and the drop to 20 are swallowed;
        // once the description is b, -5 is reported as 0, and after setSubJob the repeated 0 is
        // reported again, since the job's status changed; 130 is capped at 100.
        job.notifyStarted();
        job.notifyProgress(40);
        job.notifyProgress(40);
        job.notifyProgress(20);
        job.description = "b";
        job.notifyProgress(-5);
        job.setSubJob(true);
        job.notifyProgress(0);
        job.notifyProgress(130);
        job.notifyDone();
        assertEquals(Arrays.asList("started a 0", "progress a 40", "progress b 0", "progress b 0",
                "progress b 100", "done b 100"), events);
    }

    @Test
    public void progressOfAJobNotStartedOrDoneIsRejected() {
        // Progress is only accepted between notifyStarted and notifyDone; before or after that an
        // IllegalStateException is expected.
        Job job = new Job("a");
        try {
            job.notifyProgress(10);
            fail("progress of a job not started");
        } catch (IllegalStateException expected) {
            // expected
        }
        job.notifyStarted();
        job.notifyDone();
        try {
            job.notifyProgress(10);
            fail("progress of a job done");
        } catch (IllegalStateException expected) {
            // expected
        }
    }

    @Test
    public void aFailingIndicatorDoesNotStopTheOthersLearningAJobIsDone() {
        // This indicator is registered before the recorder and throws in jobDone, yet the recorder
        // must still receive the done event.
        BusyIndicator failing = new BusyIndicator() {
            public void jobStarted(BusyJob job) {
            }

            public void jobProgressed(BusyJob job) {
            }

            public void jobDone(BusyJob job) {
                throw new IllegalStateException("failing indicator");
            }
        };
        manager.register(failing);
        manager.register(recorder);
        try {
            Job job = new Job("a");
            job.notifyStarted();
            job.notifyDone();
            assertEquals(Arrays.asList("started a 0", "done a 100"), events);
        } finally {
            manager.unregister(failing);
        }
    }

    @Test
    public void workerManagerTracksWorkersAsJobsAndCancelsRunningOnesOnDispose() throws Exception {
        final CountDownLatch finish = new CountDownLatch(1);
        WorkerManager workers = new WorkerManager();
        // The worker reports 50 and then blocks on the latch, so the job can be checked while it
        // is busy at exactly 50.
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                setProgress(50);
                finish.await();
                return null;
            }
        };
        BusyJob job = workers.execute(worker, "Counting");
        await(job, true, 50);
        assertTrue(manager.getJobs().contains(job));
        finish.countDown();
        // Once finished, the job is expected to be idle at 100 and gone from the manager's job
        // list.
        await(job, false, 100);
        assertFalse(manager.getJobs().contains(job));

        SwingWorker<Void, Void> endless = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // A latch that nobody counts down never releases, so only dispose can end this
                // worker.
                new CountDownLatch(1).await();
                return null;
            }
        };
        BusyJob endlessJob = workers.execute(endless, "Waiting");
        await(endlessJob, true, 0);
        workers.dispose();
        assertTrue(endless.isCancelled());
        // A cancelled job must also end as not busy at 100.
        await(endlessJob, false, 100);
    }

    @Test
    public void stopCancelsTheOnlyJobOrOpensTheJobsDialog() throws Exception {
        final SiteApplication site = SiteApplication.getSite();
        // The site is started on the event thread and waited for, so the menu bar and toolbar
        // exist before they are looked up.
        EDT.runWaiting(new Runnable() {
            public void run() {
                site.start();
            }
        });
        final JMenuItem stopItem = site.getMenuManager().getMainMenuBar().getMenu(0).getItem(0);
        AbstractButton stopButton = null;
        // The stop button is the toolbar button whose icon is the STOP action's icon, compared by
        // identity.
        for (AbstractButton button : Components.findAll(AbstractButton.class, site.getMenuManager().getMainToolBar())) {
            if (button.getIcon() == Retarget.STOP.getIcon()) {
                stopButton = button;
            }
        }
        flushEventThread();
        // With no busy job, stop is disabled.
        assertFalse(stopItem.isEnabled());

        Job only = new Job("only");
        only.notifyStarted();
        flushEventThread();
        assertTrue(stopItem.isEnabled());
        assertTrue(stopButton.isEnabled());
        // With exactly one busy job, stop cancels it directly; the job must then be idle and stop
        // disabled again.
        stopButton.doClick();
        flushEventThread();
        assertTrue(only.cancelled);
        assertFalse(only.isBusy());
        assertFalse(stopItem.isEnabled());

        Job first = new Job("first");
        Job second = new Job("second");
        first.notifyStarted();
        second.notifyStarted();
        flushEventThread();
        // With two busy jobs, the stop item opens a BusyJobsDialog with one cancel button per job
        // instead of cancelling anything.
        EDT.runWaiting(new Runnable() {
            public void run() {
                stopItem.doClick();
            }
        });
        BusyJobsDialog dialog = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof BusyJobsDialog && window.isShowing()) {
                dialog = (BusyJobsDialog) window;
            }
        }
        assertNotNull(dialog);
        try {
            final List<JButton> cancels = Components.findAll(JButton.class, dialog.getContentPane());
            assertEquals(2, cancels.size());
            assertFalse(first.cancelled || second.cancelled);
            // Cancelling the first job removes its row, leaving one button; the second job is then
            // marked done so no job is left busy afterwards.
            EDT.runWaiting(new Runnable() {
                public void run() {
                    cancels.get(0).doClick();
                }
            });
            assertTrue(first.cancelled);
            assertEquals(1, Components.findAll(JButton.class, dialog.getContentPane()).size());
            second.notifyDone();
        } finally {
            dialog.dispose();
        }
    }

}
