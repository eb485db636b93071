package alvolio.ia.gui.apps.plugin;

import alvolio.share.io.FileUtil;
import alvolio.share.util.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Finds the plug-ins in the plug-ins directory, and starts, stops and deletes them.
 */
public final class PluginRegistry {

    private static final Logger LOG = Logger.getLogger(PluginRegistry.class.getName());

    /**
     * Set lazily under the class lock taken by getInstance.
     */
    private static PluginRegistry instance;

    /**
     * Copy-on-write, so a processor can be added while start or stop walks the list.
     */
    private final List<PluginProcessor> processors = new CopyOnWriteArrayList<PluginProcessor>();

    /**
     * Volatile, so a directory set on one thread is seen on the others.
     */
    private volatile File pluginsDir = new File("plugins");

    private PluginRegistry() {
    }

    /**
     * Gets the registry, created on the first call.
     */
    public static synchronized PluginRegistry getInstance() {
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }

    /**
     * Gets the plug-ins directory, by default {@code plugins} in the working directory.
     */
    public File getPluginsDir() {
        return pluginsDir;
    }

    /**
     * Sets the plug-ins directory.
     */
    public void setPluginsDir(File pluginsDir) {
        this.pluginsDir = pluginsDir;
    }

    /**
     * Adds a processor that is told when a plug-in starts or stops.
     */
    public void addProcessor(PluginProcessor processor) {
        processors.add(processor);
    }

    /**
     * Gets a plug-in for each {@code $PLUGINS_DIR/$NAME/$VERSION} directory. Plug-ins being deleted
     * are left out, and the directories that an earlier session marked for deletion are removed.
     */
    public List<Plugin> getPlugins() {
        List<Plugin> plugins = new ArrayList<Plugin>();
        // listFiles never gives null, so a missing or unreadable directory yields no plug-ins.
        for (File nameDir : FileUtil.listFiles(pluginsDir)) {
            for (File versionDir : FileUtil.listFiles(nameDir)) {
                // Entries whose name is not a version, and plain files, are skipped.
                Version version = Version.parse(versionDir.getName());
                if (version == null || !versionDir.isDirectory()) {
                    continue;
                }
                Plugin plugin = new Plugin(nameDir.getName(), version);
                if (!plugin.isDeleting()) {
                    plugins.add(plugin);
                } else if (!plugin.isDeletingByThisSession()) {
                    remove(plugin.getPluginDir());
                }
            }
        }
        return plugins;
    }

    /**
     * Tells each processor that the plug-in starts, then marks it started.
     */
    public void start(Plugin plugin) throws IOException {
        // If a processor throws, the later ones are not told and the plug-in is not marked
        // started.
        for (PluginProcessor processor : processors) {
            processor.onStart(plugin);
        }
        plugin.setStarted(true);
    }

    /**
     * Tells each processor that the plug-in stops, then marks it stopped.
     */
    public void stop(Plugin plugin) throws IOException {
        // If a processor throws, the later ones are not told and the plug-in stays marked started.
        for (PluginProcessor processor : processors) {
            processor.onStop(plugin);
        }
        plugin.setStarted(false);
    }

    /**
     * Stops the plug-in, marks it as being deleted and removes its directory. What cannot be removed
     * now is removed by a later session.
     */
    public void delete(Plugin plugin) throws IOException {
        // Stopped first, so processors hear of it before the files go. If stopping throws, nothing
        // is marked or removed.
        if (plugin.isStarted()) {
            stop(plugin);
        }
        // Marked before removing, so getPlugins in a later session leaves the plug-in out and
        // removes what is left.
        plugin.setIsDeleting();
        remove(plugin.getPluginDir());
    }

    /**
     * Removes a file or a directory with all it holds; links are removed, not followed.
     */
    private static void remove(File file) {
        // A link is deleted itself, and what it points to is kept.
        if (!Files.isSymbolicLink(file.toPath())) {
            for (File child : FileUtil.listFiles(file)) {
                remove(child);
            }
        }
        // Children go first because a directory must be empty to delete. A failure is only logged.
        if (!file.delete()) {
            LOG.warning("Failed to delete " + file.getAbsolutePath());
        }
    }

}
