package alvolio.ia.gui.kernel.menus;

import alvolio.ia.gui.kernel.SiteAction;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * A menu and a tool bar that hold a disabled placeholder for each {@link Retarget}, until an action
 * is set for it.
 */
public class ActionBars {

    /**
     * Every Retarget gets an entry in the constructor, so retarget always finds a list.
     */
    private final Map<Retarget, List<AbstractButton>> placeholders =
            new EnumMap<Retarget, List<AbstractButton>>(Retarget.class);

    /**
     * Adds the placeholders to the given menu and tool bar.
     */
    ActionBars(JMenu menu, JToolBar toolBar) {
        for (Retarget target : Retarget.values()) {
            JMenuItem item = new JMenuItem(target.getText(), target.getIcon());
            JButton button = new JButton(target.getIcon());
            button.setToolTipText(target.getText());
            // Once an action is set, the button still shows only the icon.
            button.setHideActionText(true);
            // Stays disabled until retarget. setAction then makes it follow the action's enabled
            // state.
            item.setEnabled(false);
            button.setEnabled(false);
            menu.add(item);
            toolBar.add(button);
            placeholders.put(target, Arrays.<AbstractButton>asList(item, button));
        }
    }

    /**
     * Makes the placeholders of the target run the action and follow its enabled state, still
     * showing the target's icon.
     */
    public void retarget(Retarget target, SiteAction action) {
        // Written onto the action itself before setAction, so the buttons pick up the target's
        // icon.
        action.putValue(Action.SMALL_ICON, target.getIcon());
        // Gives the action's name as the tool tip.
        action.putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.NAME));
        for (AbstractButton button : placeholders.get(target)) {
            button.setAction(action);
        }
    }

}
