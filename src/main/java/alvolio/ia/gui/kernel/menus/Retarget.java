package alvolio.ia.gui.kernel.menus;

import alvolio.ia.gui.kernel.util.IconLoader;

import javax.swing.Icon;

/**
 * A place in the action bars that an action maker fills with its own action.
 */
public enum Retarget {

    /** Stops a running job. */
    STOP("Stop", "Stop.gif");

    private final String text;

    private final Icon icon;

    private Retarget(String text, String iconName) {
        this.text = text;
        // Loaded once, when the enum is initialised. A missing resource leaves it null.
        this.icon = IconLoader.getKernelIcon(iconName);
    }

    /**
     * Gets the icon, the same instance on every call.
     */
    public Icon getIcon() {
        // The same instance is kept, so retarget and the placeholders share one icon.
        return icon;
    }

    /**
     * Gets the text shown until an action is set.
     */
    String getText() {
        return text;
    }

}
