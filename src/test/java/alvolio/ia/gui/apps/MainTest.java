/*
 * Runs the application's main method on a temporary plugins folder and checks which plugins start
 * and how the main window is put together. The folder holds three plugins at version 1.0: a plain
 * one, one marked with a DISABLED file, and one whose bundle.xml declares version 2; only the
 * first is expected to reach the processor's onStart. After main returns, an empty task is run on
 * the event thread and waited for, so work that main queued there has run before frames are
 * inspected.
 */
package alvolio.ia.gui.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import alvolio.ia.gui.apps.plugin.Plugin;
import alvolio.ia.gui.apps.plugin.PluginProcessor;
import alvolio.ia.gui.apps.plugin.PluginRegistry;
import alvolio.ia.gui.apps.views.status.FreeMemoryButton;
import alvolio.ia.gui.apps.views.status.MemoryBar;
import alvolio.ia.gui.apps.views.status.PositionManager;
import alvolio.ia.gui.apps.views.status.Separator;
import alvolio.ia.gui.apps.views.status.StatusPositionDisplayer;
import alvolio.ia.gui.kernel.SiteApplication;
import alvolio.ia.gui.kernel.menus.MenuManager;
import alvolio.share.swing.Components;
import alvolio.share.swing.EDT;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsEnabledCompatiblePluginsAndOpensTheMainWindow() throws Exception {
        File plugins = tmp.newFolder("plugins");
        new File(plugins, "good/1.0").mkdirs();
        new File(plugins, "off/1.0").mkdirs();
        // An empty DISABLED file is enough to keep this plugin from starting.
        new File(plugins, "off/1.0/DISABLED").createNewFile();
        new File(plugins, "new/1.0").mkdirs();
        // A bundle version of 2 is newer than the application accepts, so this plugin is expected
        // to count as incompatible and not start.
        Files.write(new File(plugins, "new/1.0/bundle.xml").toPath(), "<bundle version='2'/>".getBytes("UTF-8"));
        final List<String> started = new ArrayList<String>();
        // The processor is added before main is called so that it sees the starts made during
        // startup.
        PluginRegistry.getInstance().addProcessor(new PluginProcessor() {
            public void onStart(Plugin plugin) {
                started.add(plugin.getName());
            }

            public void onStop(Plugin plugin) {
            }
        });

        Main.main(new String[] {plugins.getPath()});
        EDT.runWaiting(new Runnable() {
            public void run() {
            }
        });

        assertEquals(Arrays.asList("good"), started);
        JFrame frame = null;
        // Frame.getFrames lists every frame created in this JVM, so only a showing JFrame is
        // taken.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f instanceof JFrame) {
                frame = (JFrame) f;
            }
        }
        assertNotNull(frame);
        try {
            MenuManager menus = SiteApplication.getSite().getMenuManager();
            assertSame(menus.getMainMenuBar(), frame.getJMenuBar());
            assertEquals("Stop", frame.getJMenuBar().getMenu(0).getItem(0).getText());
            assertSame(menus.getMainToolBar(), Components.find(JToolBar.class, frame.getContentPane()));
            JTextArea editor = Components.find(JTextArea.class, frame.getContentPane());
            // The editor must have the shared position manager among its focus listeners, which
            // ties it to the status bar's caret display.
            assertTrue(Arrays.asList(editor.getFocusListeners()).contains(PositionManager.getInstance()));
            assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());

            // The status bar is found as the parent of the memory bar, and its children must
            // appear in exactly this order, separators included.
            Container statusBar = Components.find(MemoryBar.class, frame.getContentPane()).getParent();
            List<Class<?>> types = new ArrayList<Class<?>>();
            for (Component c : statusBar.getComponents()) {
                types.add(c.getClass());
            }
            assertEquals(Arrays.<Class<?>>asList(StatusPositionDisplayer.class, Separator.class, MemoryBar.class,
                    Separator.class, FreeMemoryButton.class), types);
        } finally {
            // Disposing in finally closes the window even when an assertion fails.
            frame.dispose();
        }
    }

}
