/*
 * Tests the status bar's memory bar, its free-memory button and its caret position display. The
 * memory checks allocate a 256 MB array so that used memory clearly rises, then drop the reference
 * and rely on garbage collection to see the figure fall by more than half of that. The position
 * check feeds focus events straight to the shared PositionManager and unregisters its displayer at
 * the end.
 */
package alvolio.ia.gui.apps.views.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import alvolio.ia.gui.kernel.SiteEvent;
import alvolio.ia.gui.kernel.SiteListener;
import alvolio.ia.gui.kernel.util.SiteUtil;
import alvolio.share.swing.Components;

import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

public class StatusBarTest {

    private static final int BIG_MB = 256;

    /**
     * 256 * 1024 * 1024 = 268435456 bytes, which still fits in an int.
     */
    private static final int BIG = BIG_MB * 1024 * 1024;

    /**
     * Reads the peak figure out of the tooltip HTML; the assertion message shows the whole tooltip
     * when its format differs.
     */
    private static int peak(MemoryBar bar) {
        Matcher m = Pattern.compile("Peak memory used: (\\d+) MB\\. <a href='reset'>Reset</a>").matcher(bar.getToolTipText());
        assertTrue(bar.getToolTipText(), m.matches());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void memoryBarShowsUseAndResetSetsPeakToCurrentUse() {
        byte[] garbage = new byte[BIG];
        MemoryBar bar = new MemoryBar();
        bar.stop();
        assertEquals(bar.getValue() + " of " + bar.getMaximum() + " MB", bar.getString());
        assertTrue(peak(bar) >= BIG_MB);

        garbage = null;
        System.gc();
        // The reset link lives in a JEditorPane inside the tooltip; firing an ACTIVATED event with
        // the description reset acts as a click, after which the peak must be the current use, now
        // under 128 MB.
        JEditorPane link = Components.find(JEditorPane.class, bar.createToolTip());
        link.fireHyperlinkUpdate(new HyperlinkEvent(link, HyperlinkEvent.EventType.ACTIVATED, null, "reset"));
        assertTrue(peak(bar) < BIG_MB / 2);
    }

    @Test
    public void freeMemoryNotifiesListenersAndRefreshesTheBar() {
        final List<SiteEvent> events = new ArrayList<SiteEvent>();
        SiteUtil.addListener(new SiteListener() {
            public void eventTriggered(SiteEvent event) {
                events.add(event);
            }
        });
        byte[] garbage = new byte[BIG];
        JPanel statusBar = new JPanel();
        MemoryBar bar = new MemoryBar();
        bar.stop();
        FreeMemoryButton button = new FreeMemoryButton();
        statusBar.add(bar);
        statusBar.add(button);
        int before = bar.getValue();
        assertTrue(before >= BIG_MB);

        garbage = null;
        // There is no System.gc call before the click, so the drop must come from the button's own
        // action, which also has to send exactly one FreeMemoryRequestEvent with the button as
        // source.
        button.doClick();
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof FreeMemoryRequestEvent);
        assertSame(button, events.get(0).getSource());
        assertTrue(bar.getValue() + " MB after " + before, bar.getValue() < before - BIG_MB / 2);
    }

    @Test
    public void caretPositionShowsOneBasedRowAndColumnWhileFocused() {
        StatusPositionDisplayer displayer = new StatusPositionDisplayer();
        JTextArea editor = new JTextArea("first\nsecond");
        editor.addFocusListener(PositionManager.getInstance());
        try {
            PositionManager.getInstance().focusGained(new FocusEvent(editor, FocusEvent.FOCUS_GAINED));
            assertEquals("  1, 1  ", displayer.getText());
            // In "first\nsecond", "first" and the newline take offsets 0 to 5, so offset 9 is
            // index 3 of "second", shown one-based as row 2, column 4.
            editor.setCaretPosition(9);
            assertEquals("  2, 4  ", displayer.getText());

            // After focus is lost, the text is blank padding of the same width and caret moves no
            // longer change it.
            PositionManager.getInstance().focusLost(new FocusEvent(editor, FocusEvent.FOCUS_LOST));
            assertEquals("        ", displayer.getText());
            editor.setCaretPosition(1);
            assertEquals("        ", displayer.getText());
        } finally {
            // The manager is a singleton, so the displayer is removed to stop it from receiving
            // updates from other tests.
            PositionManager.getInstance().unregister(displayer);
        }
    }

}
