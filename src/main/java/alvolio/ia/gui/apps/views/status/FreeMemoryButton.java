/*
 * A toolbar button that asks the JVM to run garbage collection when clicked. It then fires a
 * FreeMemoryRequestEvent and refreshes a MemoryBar found from its parent container. The click
 * handler runs this work through EDT.runWaiting, and the constructor also queues the button as a
 * job that the site runs once it has started.
 */
package alvolio.ia.gui.apps.views.status;

import alvolio.ia.gui.kernel.SiteApplication;
import alvolio.ia.gui.kernel.SiteJob;
import alvolio.ia.gui.kernel.util.IconLoader;
import alvolio.ia.gui.kernel.util.SiteUtil;
import alvolio.share.swing.Components;
import alvolio.share.swing.EDT;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class FreeMemoryButton extends JButton implements ActionListener, Runnable {

    private static final long serialVersionUID = 1L;

    public FreeMemoryButton() {
        super(IconLoader.getIcon(FreeMemoryButton.class, "Trash.gif"));
        this.setToolTipText("Free unused memory");
        this.setBorder(BorderFactory.createEmptyBorder());

        this.addActionListener(this);

        SiteApplication.getSite().runWhenStarted(SiteJob.fromAction(this), true);
    }

    public void actionPerformed(ActionEvent evt) {
        EDT.runWaiting(this);
    }

    public void run() {
        // System.gc is only a request; the JVM decides whether and how much to collect.
        System.gc();

        // Notify the info bar
        SiteUtil.trigger(new FreeMemoryRequestEvent(this));

        // Update the info bar
        final MemoryBar bar = Components.find(MemoryBar.class, getParent());
        // Components.find gives null when no MemoryBar is found; then only the event is fired.
        if (bar != null) {
            bar.update();
        }
    }

}
