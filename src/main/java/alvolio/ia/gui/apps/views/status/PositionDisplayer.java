package alvolio.ia.gui.apps.views.status;

/**
 * Indicates that the position can be displayed using the
 * {@code display(int x, int y)} method.
 */
public interface PositionDisplayer {

    /**
     * Clears the position display.
     */
    public void clear();

    /**
     * Displays the actual position.
     * @param x the X position.
     * @param y the Y position.
     */
    public void display(int x, int y);

}
