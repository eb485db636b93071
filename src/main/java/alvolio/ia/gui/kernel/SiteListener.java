package alvolio.ia.gui.kernel;

import java.util.EventListener;

/**
 * Listens to the events triggered on the site.
 */
public interface SiteListener extends EventListener {

    /**
     * Called for each triggered event.
     */
    void eventTriggered(SiteEvent event);

}
