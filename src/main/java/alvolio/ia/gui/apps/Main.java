/*
 * Starts the program on the Swing event thread: it points the plug-in registry at its directory,
 * starts each plug-in that is enabled and compatible, then builds the main window. The window
 * holds the site's menu bar and tool bar at the top, a text editor in the middle and a status bar
 * at the bottom. The site is started only after the window is shown.
 */
package alvolio.ia.gui.apps;

import alvolio.ia.gui.apps.plugin.Plugin;
import alvolio.ia.gui.apps.plugin.PluginRegistry;
import alvolio.ia.gui.apps.views.status.FreeMemoryButton;
import alvolio.ia.gui.apps.views.status.MemoryBar;
import alvolio.ia.gui.apps.views.status.PositionManager;
import alvolio.ia.gui.apps.views.status.Separator;
import alvolio.ia.gui.apps.views.status.StatusPositionDisplayer;
import alvolio.ia.gui.kernel.SiteApplication;
import alvolio.ia.gui.kernel.menus.MenuManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Starts the application: the plug-ins, the main window and the site.
 */
public final class Main {

    private static final Logger LOG = Logger.getLogger(Main.class.getName());

    private Main() {
    }

    /**
     * @param args The plug-ins directory, {@code plugins} in the working directory if none is given.
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PluginRegistry registry = PluginRegistry.getInstance();
                // This must come before getPlugins, which lists the directory set here; with no
                // arguments it is plugins under the working directory.
                registry.setPluginsDir(new File(args.length > 0 ? args[0] : "plugins"));
                for (Plugin plugin : registry.getPlugins()) {
                    if (!plugin.isDisabled() && plugin.isCompatible()) {
                        try {
                            registry.start(plugin);
                        } catch (IOException e) {
                            // A plug-in whose start fails is logged and skipped while the loop
                            // goes on with the others; start marks it started only after every
                            // processor succeeds, so it stays not started.
                            LOG.warning("Failed to start plug-in " + plugin + ": " + e);
                        }
                    }
                }

                MenuManager menus = SiteApplication.getSite().getMenuManager();
                JFrame frame = new JFrame("Alvolio IA");
                frame.setJMenuBar(menus.getMainMenuBar());
                frame.add(menus.getMainToolBar(), BorderLayout.NORTH);
                JTextArea editor = new JTextArea(25, 80);
                editor.addFocusListener(PositionManager.getInstance());
                frame.add(new JScrollPane(editor), BorderLayout.CENTER);
                JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
                statusBar.add(new StatusPositionDisplayer());
                statusBar.add(new Separator());
                statusBar.add(new MemoryBar());
                statusBar.add(new Separator());
                statusBar.add(new FreeMemoryButton());
                frame.add(statusBar, BorderLayout.SOUTH);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.pack();
                frame.setVisible(true);

                // Starting runs once: it has the action makers fill the placeholders, then runs,
                // in order, the jobs queued through runWhenStarted.
                SiteApplication.getSite().start();
            }
        });
    }

}
