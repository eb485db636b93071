package alvolio.ia.gui.kernel.menus;

/**
 * Makes actions and puts them in the action bars. Makers are found as services, listed in
 * {@code META-INF/services/alvolio.ia.gui.kernel.menus.ActionMaker}.
 */
public interface ActionMaker {

    /**
     * Gets the maker's id.
     */
    String getId();

    /**
     * Gets the priority; makers of higher priority make their actions first.
     */
    short getPriority();

    /**
     * Makes the actions and puts them in the holder's action bars.
     */
    void makeActions(ActionBarsHolder holder);

}
