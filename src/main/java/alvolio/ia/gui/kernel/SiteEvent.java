package alvolio.ia.gui.kernel;

import java.util.EventObject;

/**
 * An event that the site hands to its listeners.
 */
public class SiteEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * @param source What the event comes from.
     */
    public SiteEvent(Object source) {
        // EventObject refuses a null source with IllegalArgumentException.
        super(source);
    }

}
