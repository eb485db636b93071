package alvolio.ia.gui.kernel.menus;

/**
 * Holds action bars by id.
 */
public interface ActionBarsHolder {

    /**
     * Gets the action bars with the given id, or {@code null} if there are none.
     */
    ActionBars getActionBars(String id);

}
