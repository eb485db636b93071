/*
 * A site event fired for a free-memory request, carrying the requesting object as its source.
 */
package alvolio.ia.gui.apps.views.status;

import alvolio.ia.gui.kernel.SiteEvent;

public class FreeMemoryRequestEvent extends SiteEvent {

    private static final long serialVersionUID = 1L;

    public FreeMemoryRequestEvent(Object source) {
        super(source);
    }

}
