package alvolio.ia.gui.kernel.util;

import alvolio.ia.gui.kernel.SiteEvent;
import alvolio.ia.gui.kernel.SiteListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands site events to their listeners.
 */
public final class SiteUtil {

    /**
     * Copy-on-write, so a listener added during trigger is kept but does not get the event in
     * progress.
     */
    private static final List<SiteListener> LISTENERS = new CopyOnWriteArrayList<SiteListener>();

    private SiteUtil() {
    }

    /**
     * Adds a listener for all triggered events.
     */
    public static void addListener(SiteListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Hands the event to every listener, in the order they were added.
     */
    public static void trigger(SiteEvent event) {
        for (SiteListener listener : LISTENERS) {
            // Runs on the caller's thread. A listener that throws stops the rest.
            listener.eventTriggered(event);
        }
    }

}
