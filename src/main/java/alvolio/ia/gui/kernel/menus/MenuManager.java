package alvolio.ia.gui.kernel.menus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * Holds the main menu bar and tool bar, and has the action makers fill them.
 */
public class MenuManager implements ActionBarsHolder {

    /** The id of the action bars covering the main menu and the main tool bar. */
    public static final String MAIN = "site.main";

    private static final Logger LOG = Logger.getLogger(MenuManager.class.getName());

    private final JMenuBar mainMenuBar = new JMenuBar();

    private final JToolBar mainToolBar = new JToolBar();

    /**
     * Only MAIN is put here, in the constructor.
     */
    private final Map<String, ActionBars> actionBars = new HashMap<String, ActionBars>();

    /**
     * Creates the main menu and tool bar with their placeholders.
     */
    public MenuManager() {
        JMenu menu = new JMenu("Site");
        mainMenuBar.add(menu);
        actionBars.put(MAIN, new ActionBars(menu, mainToolBar));
    }

    /**
     * Gets the main menu bar.
     */
    public JMenuBar getMainMenuBar() {
        return mainMenuBar;
    }

    /**
     * Gets the main tool bar.
     */
    public JToolBar getMainToolBar() {
        return mainToolBar;
    }

    @Override
    public ActionBars getActionBars(String id) {
        return actionBars.get(id);
    }

    /**
     * Has each action maker found as a service make its actions, highest priority first.
     */
    public void makeActions() {
        List<ActionMaker> makers = new ArrayList<ActionMaker>();
        // ServiceLoader.load uses the thread's context class loader, so only makers visible to it
        // are found.
        for (ActionMaker maker : ServiceLoader.load(ActionMaker.class)) {
            makers.add(maker);
        }
        // The sort is stable, so makers of equal priority keep the service order.
        Collections.sort(makers, new Comparator<ActionMaker>() {
            public int compare(ActionMaker a, ActionMaker b) {
                // The shorts are widened to int, so the difference cannot overflow. With 10 and -5
                // the result is -15, putting 10 first.
                return b.getPriority() - a.getPriority();
            }
        });
        for (ActionMaker maker : makers) {
            LOG.fine("Making actions of " + maker.getId());
            // Makers run in turn. A later, lower-priority maker that retargets the same place
            // replaces the earlier action.
            maker.makeActions(this);
        }
    }

}
