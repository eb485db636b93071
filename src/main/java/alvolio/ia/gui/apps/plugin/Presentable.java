package alvolio.ia.gui.apps.plugin;

import alvolio.share.util.Version;

import javax.swing.Icon;

/**
 * Something that can be shown to the user with a name, a version and an icon.
 */
public interface Presentable {

    /** Gets the name. */
    String getName();

    /** Gets the version. */
    Version getVersion();

    /** Gets the icon, or {@code null} if there is none. */
    Icon getIcon();

    /** Tells whether it works with this application. */
    boolean isCompatible();

    /** Tells whether the user has disabled it. */
    boolean isDisabled();

}
