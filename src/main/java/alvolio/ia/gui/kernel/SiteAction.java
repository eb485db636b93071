package alvolio.ia.gui.kernel;

import javax.swing.AbstractAction;

/**
 * An action of the site, shown in its menus and tool bars.
 */
public abstract class SiteAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * @param name The name shown for the action.
     */
    public SiteAction(String name) {
        // The name is stored as Action.NAME, which ActionBars.retarget reuses as the tool tip.
        super(name);
    }

}
