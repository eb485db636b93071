package alvolio.ia.gui.kernel;

import java.awt.Component;

/**
 * A unit of work run by the site.
 */
public abstract class SiteJob implements Runnable {

    /**
     * Gives a job that enables the component.
     */
    public static SiteJob fromAction(final Component component) {
        // Only enables the component. Run it on the event thread, for example with
        // runWhenStarted(job, true).
        return new SiteJob() {
            public void run() {
                component.setEnabled(true);
            }
        };
    }

}
