package alvolio.ia.gui.apps.plugin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Loads the classes and resources of a plug-in's jars.
 */
public class PluginClassLoader extends URLClassLoader {

    /**
     * @param name The plug-in name, which names the loader.
     * @param jars The jars to load from.
     */
    public PluginClassLoader(String name, List<URL> jars) {
        // The parent is this class's loader, so plug-in classes can see the application's classes.
        super(name, jars.toArray(new URL[jars.size()]), PluginClassLoader.class.getClassLoader());
    }

}
