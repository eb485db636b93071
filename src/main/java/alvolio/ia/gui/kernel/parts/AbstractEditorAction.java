package alvolio.ia.gui.kernel.parts;

import alvolio.ia.gui.kernel.SiteAction;

/**
 * An action that works on the editor.
 */
public abstract class AbstractEditorAction extends SiteAction {

    private static final long serialVersionUID = 1L;

    /**
     * @param name The name shown for the action.
     */
    public AbstractEditorAction(String name) {
        super(name);
    }

}
