/*
 * A label that shows only the kernel's separator icon as a visual divider.
 */
package alvolio.ia.gui.apps.views.status;

import alvolio.ia.gui.kernel.util.IconLoader;

import javax.swing.JLabel;

/**
 * Represents a visual separator.
 */
public class Separator extends JLabel {

    private static final long serialVersionUID = 1L;

    public Separator() {
        super(IconLoader.getKernelIcon("Separator.gif"));
    }

}
