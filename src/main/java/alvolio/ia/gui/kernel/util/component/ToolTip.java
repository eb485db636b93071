package alvolio.ia.gui.kernel.util.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JRootPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A tool tip that shows its owner's tool-tip text as HTML, with links that can be clicked.
 * <p/>
 * It is placed over the owner's upper edge and inside the owner's window, so that the pointer can
 * move from the owner into it while it stays shown.
 */
public class ToolTip extends JToolTip {

    private static final long serialVersionUID = 1L;

    /** How far the tip reaches over the owner, in pixels. */
    private static final int OVERLAP = 3;

    /**
     * This pane shows the HTML and raises the link events.
     */
    private final JEditorPane pane = new JEditorPane("text/html", "");

    /**
     * Concurrent, so links can be added from any thread. One listener per href, and a later one
     * replaces the earlier.
     */
    private final Map<String, ActionListener> linkListeners = new ConcurrentHashMap<String, ActionListener>();

    /**
     * Creates the tool tip of the given component.
     */
    public ToolTip(JComponent owner) {
        setComponent(owner);
        setLayout(new BorderLayout());
        pane.setEditable(false);
        pane.setOpaque(false);
        // Makes the pane use the font set below instead of the HTML defaults.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(getFont());
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Looked up by the href text exactly as written in the tip.
                ActionListener listener = linkListeners.get(e.getDescription());
                // Only clicks count. Entering and leaving a link are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && listener != null) {
                    listener.actionPerformed(new ActionEvent(ToolTip.this, ActionEvent.ACTION_PERFORMED, e.getDescription()));
                }
            }
        });
        add(pane);
        // Runs after the pane is added, so the size covers the text.
        update();
    }

    /**
     * Calls the listener when the link with the given href is clicked.
     */
    public void addLinkListener(String href, ActionListener listener) {
        linkListeners.put(href, listener);
    }

    /**
     * Re-reads the owner's tool-tip text and resizes to it.
     */
    public void update() {
        setTipText(getComponent().getToolTipText());
        setSize(getPreferredSize());
        revalidate();
        repaint();
    }

    /**
     * Shows the text as HTML in the tip's own pane, which handles the links.
     */
    @Override
    public void setTipText(String tipText) {
        // The text is given without html tags and wrapped here. Null shows an empty pane.
        pane.setText(tipText == null ? "" : "<html>" + tipText + "</html>");
    }

    @Override
    public Dimension getPreferredSize() {
        // The size comes from the layout, that is, the pane's preferred size plus insets.
        return getLayout().preferredLayoutSize(this);
    }

    /**
     * Gets where the tip goes, in the owner's coordinates: above the owner, reaching a little over
     * its upper edge, and starting just left of the pointer or as far left as it takes to stay
     * inside the owner's window.
     */
    public Point getLocation(MouseEvent event) {
        Dimension size = getPreferredSize();
        // With the pointer at x 50 and a tip 40 high, the tip goes to (44, -37): 6 px left of the
        // pointer, its bottom 3 px over the owner's top.
        Point location = new Point(event.getX() - 2 * OVERLAP, OVERLAP - size.height);
        JRootPane root = SwingUtilities.getRootPane(getComponent());
        // With no root pane, the spot is not adjusted.
        if (root != null) {
            Point inRoot = SwingUtilities.convertPoint(getComponent(), location, root);
            // Moved left only, by as much as it would pass the root's right edge. If it would pass
            // by 30 px, x drops by 30.
            location.x -= Math.max(0, inRoot.x + size.width - root.getWidth());
        }
        return location;
    }

}
