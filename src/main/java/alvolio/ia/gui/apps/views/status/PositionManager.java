/*
 * Reports the caret's line and column in the focused text component to every registered
 * PositionDisplayer. It receives only the focus events of components it has been added to as a
 * listener. On focus gained it reports the current position and starts listening to caret moves.
 * On focus lost it stops listening and tells displayers to clear. Events from sources that are not
 * text components are ignored. Displayers are held in a copy-on-write list, so registering or
 * unregistering during a notification loop is allowed.
 */
package alvolio.ia.gui.apps.views.status;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * This singleton observes when text components become focused.
 * When focused, cursor positions are reported to any registered {@link PositionDisplayer}s.
 */
public class PositionManager implements FocusListener, CaretListener {

    /**
     * Created lazily by getInstance under its static lock.
     */
    private static PositionManager instance;
    private final List<PositionDisplayer>
            displayers = new CopyOnWriteArrayList<PositionDisplayer>();

    private PositionManager() {
    }

    public synchronized static PositionManager getInstance() {
        if (instance == null) {
            instance = new PositionManager();
        }
        return instance;
    }

    public void register(final PositionDisplayer displayer) {
        this.displayers.add(displayer);
    }

    public void unregister(final PositionDisplayer displayer) {
        this.displayers.remove(displayer);
    }

    public void focusGained(final FocusEvent e) {
        final JTextComponent textComponent = getTextComponent(e);
        if (textComponent == null) {
            return;
        }

        // Reports right away, so the display is current before the first caret move.
        notifyDisplayFrom(textComponent);
        textComponent.addCaretListener(this);
    }

    public void focusLost(final FocusEvent e) {
        final JTextComponent textComponent = getTextComponent(e);
        if (textComponent == null) {
            return;
        }

        // The caret listener is removed before clearing, so later caret moves in the unfocused
        // component don't refill the display.
        textComponent.removeCaretListener(this);

        notifyClear();
    }

    public void caretUpdate(final CaretEvent e) {
        final JTextComponent textComponent = getTextComponent(e);
        if (textComponent == null) {
            return;
        }

        notifyDisplayFrom(textComponent);
    }

    private JTextComponent getTextComponent(final EventObject event) {
        final Object source = event.getSource();
        return source instanceof JTextComponent ? (JTextComponent) source : null;
    }

    private void notifyDisplayFrom(final JTextComponent textComponent) {
        // The row is the index of the root's child element (a line) holding the caret, and the
        // column is the caret offset within that line; both become 1-based. Example: in "ab\ncd"
        // with the caret at 4, the row index is 1 and the line starts at 3, so 2, 2 is reported.
        final int dot = textComponent.getCaret().getDot();
        final Element root = textComponent.getDocument().getDefaultRootElement();
        int row = root.getElementIndex(dot);
        int col = dot - root.getElement(row).getStartOffset();
        row++;
        col++;

        for (final PositionDisplayer displayer : this.displayers) {
            // The row goes into display's first parameter, named x, and the column into y.
            displayer.display(row, col);
        }
    }

    private void notifyClear() {
        for (final PositionDisplayer displayer : this.displayers) {
            displayer.clear();
        }
    }
}
