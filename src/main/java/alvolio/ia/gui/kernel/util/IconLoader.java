package alvolio.ia.gui.kernel.util;

import java.net.URL;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path.
 */
public final class IconLoader {

    private static final Logger LOG = Logger.getLogger(IconLoader.class.getName());

    private IconLoader() {
    }

    /**
     * Loads the image resource beside the owner class.
     * @return The icon, or {@code null} if there is no such resource.
     */
    public static Icon getIcon(Class<?> owner, String name) {
        // Class.getResource reads a name without a leading slash as relative to the owner's
        // package.
        URL url = owner.getResource(name);
        if (url == null) {
            LOG.warning("Missing icon " + name + " of " + owner.getName());
            // A missing icon gives a warning and null, not an exception.
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * Loads an image from the kernel's icons folder.
     * @return The icon, or {@code null} if there is no such resource.
     */
    public static Icon getKernelIcon(String name) {
        // The path is absolute, so the icon must be on the class path seen by IconLoader's loader.
        return getIcon(IconLoader.class, "/alvolio/ia/gui/kernel/icons/" + name);
    }

}
