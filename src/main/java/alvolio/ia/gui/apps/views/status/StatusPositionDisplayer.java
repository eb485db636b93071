/*
 * A monospaced label that registers itself with the PositionManager when built. It shows each
 * reported position as two padded three-digit fields, or blank text when cleared.
 */
package alvolio.ia.gui.apps.views.status;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class StatusPositionDisplayer extends JLabel implements PositionDisplayer {

    private static final long serialVersionUID = 1L;
    private static final String defaultText = "        ";

    public StatusPositionDisplayer() {
        this.setFont(Font.decode("Monospaced"));
        clear();
        this.setBorder(BorderFactory.createEmptyBorder());
        PositionManager.getInstance().register(this);
    }

    public void clear() {
        this.setText(defaultText);
    }

    public void display(int x, int y) {
        // Example: display(12, 5) gives " 12, 5  ", which is eight characters like the blank text,
        // so the label width stays steady below 1000.
        this.setText(String.format("%3d, %-3d", x, y));
    }

}
