package alvolio.share.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches component trees.
 */
public final class Components {

    private Components() {
    }

    /**
     * Finds the first descendant of the container, depth first, that is of the given class.
     * @return The component, or {@code null} if there is none or the container is {@code null}.
     */
    public static <T extends Component> T find(Class<T> type, Container container) {
        // The whole tree is searched even when an early match exists.
        List<T> found = findAll(type, container);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Finds all descendants of the container, depth first, that are of the given class.
     * @return The components (never {@code null}).
     */
    public static <T extends Component> List<T> findAll(Class<T> type, Container container) {
        List<T> found = new ArrayList<T>();
        if (container != null) {
            // Each child is tested before its own descendants, so results come in pre-order. For a
            // panel holding [A containing B, C], the order is A, B, C.
            for (Component child : container.getComponents()) {
                if (type.isInstance(child)) {
                    found.add(type.cast(child));
                }
                if (child instanceof Container) {
                    // Recursion depth equals the depth of the component tree.
                    found.addAll(findAll(type, (Container) child));
                }
            }
        }
        return found;
    }

}
