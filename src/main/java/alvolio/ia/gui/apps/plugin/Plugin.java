package alvolio.ia.gui.apps.plugin;

import alvolio.ia.gui.apps.plugin.update.Compatibility;
import alvolio.share.io.FileUtil;
import alvolio.share.util.Version;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * A plug-in (or plugin) is a set of resources that are loaded depending on the state of the plug-in.
 * <p/>
 * When the plug-in is in <i>start</i> state, the resources are assumed to be available to the application. When the
 * plug-in is in <i>stop</i> state, it is assumed to have no impact on the application.
 * <p/>
 * A plug-in is also referred to as a bundle as it bundles different resources.
 * <p/>
 * The file structure for plug-ins is as below:
 * <p/>
 * <p/>
 * <pre>
 * $PLUGINS_DIR / $PLUGIN_NAME / $PLUGIN_VERSION / bundle.xml
 *                                               / plugin.xml
 *                                               / plugin.py
 *                                               / LICENSE.txt
 *                                               / RELEASE_NOTES.txt
 *                                               / jars / $BIN_JAR_NAME
 *                                               / scripts / $SCRIPT_NAME
 *                                               / pools / $POOL_NAME
 * </pre>
 * <p/>
 * The main environment path points to the plug-in directory.
 */
public class Plugin implements Presentable {

    static final String DIR_JARS = "jars";

    static final String DIR_SCRIPTS = "scripts";

    static final String DIR_POOLS = "pools";

    static final String FILE_BUNDLE = "bundle.xml";

    static final String FILE_JYTHON_INIT = "plugin.py";

    static final String PLUGIN_CONFIG = "plugin.xml";

    static final String FILE_LICENSE = "LICENSE.txt";

    static final String FILE_RELEASE_NOTES = "RELEASE_NOTES.txt";

    private static final File[] NO_FILES = new File[0];

    private static final Logger LOG = Logger.getLogger(Plugin.class.getName());

    private String name;

    private Version version;

    private File baseDir;

    private boolean started;

    private File disabledMsgFile;

    private File deletingMsgFile;

    /**
     * Creates a plug-in with the given information.
     *
     * Some paths are only initialized and may not exist on the file system.
     */
    Plugin(String name, Version version) {
        this.name = name;
        this.version = version;
        this.started = false;
        File pluginsDir = PluginRegistry.getInstance().getPluginsDir();
        // The directory is pluginsDir/name/version, using the version's string form, e.g. "foo" at
        // 1.2 gives pluginsDir/foo/1.2. The registry must already know its plug-ins directory
        // before any Plugin is created.
        this.baseDir = new File(pluginsDir + "/" + name + "/" + version);
        // Only the paths are set here; the marker files are not created. Disabled and deleting
        // state lives on disk, so every instance for the same directory sees the same flags.
        this.disabledMsgFile = new File(this.baseDir , "DISABLED");
        this.deletingMsgFile = new File(this.baseDir , "DELETING");
    }
    
    /**
     * @see Presentable#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @see Presentable#getVersion()
     */
    @Override
    public final Version getVersion() {
        return version;
    }

    /**
     * Gets the plug-in's *base* directory which is for example {@code $PLUGINS_DIR/$PLUGIN_NAME/0.11}.
     */
    public File getPluginDir() {
        return baseDir;
    }

    /**
     * Gets the directory which is used to store local pools.
     */
    public final File getPoolsDir() {
        return new File(getPluginDir(), DIR_POOLS);
    }

    /** Gets the plug-in's icon. It may be {@code null} or invalid if the plug-in wasn't deployed properly. */
    @Override
    public final Icon getIcon() {
        return getEnv().getIcon();
    }

    /** Gets the plug-in description. */
    public String getDescription() {
        return getEnv().getDescription();
    }

    /** Gets the configuration of the plug-in. */
    public Properties getConfiguration() {
        return getEnv().getProperties();
    }

    /** The link to the page where the jar authors are listed. */
    public String getContributorsPage() {
        return getEnv().getContributorsPage();
    }

    /**
     * A new PluginEnv is built on each call, so every getter that uses it rereads the XML files.
     * Edits on disk show up without any cache to refresh.
     */
    private PluginEnv getEnv() {
        return new PluginEnv(getName(), getPluginDir());
    }

    /** Gets the release notes. */
    public String getReleaseNotes() {
        return readFile(FILE_RELEASE_NOTES);
    }

    /** Gets the license. */
    public String getLicense() {
        return readFile(FILE_LICENSE);
    }

    /**
     * A missing file and a read error both yield "", so callers cannot tell them apart from an
     * empty file.
     */
    private String readFile(String name) {
        File file = new File(getPluginDir(), name);
        if (file.exists()) {
            try {
                return FileUtil.readTextFile(file);
            } catch (IOException e) {
                LOG.warning("Error reading " + file + ": " + e);
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Gets the compatibility metrics for the current application for this plugin.
     * @return The compatibility metrics (never {@code null}).
     */
    public Compatibility getCompatibility() {
        return new Compatibility(new File(getPluginDir(), FILE_BUNDLE), new File(getPluginDir(), PLUGIN_CONFIG));
    }

    @Override
    public boolean isCompatible() {
        return getCompatibility().isCompatible();
    }

    /**
     * Gets all the jars of the plugin: the ones in the jars directory AND the ones listed in the bundle configuration.
     */
    public final List<URL> getJars() {
        return getEnv().getJars();
    }

    /**
     * Gets the URL where new components of this plug-in are determined.
     *
     * @return A URL, or {@code null} if anything went wrong.
     */
    public URL getUpdateURL() {
        return getEnv().getUpdateURL();
    }

    /**
     * Tells whether the plug-in is loaded.
     */
    public final boolean isStarted() {
        return started;
    }

    /**
     * Marks this plug-in as loaded or not loaded.
     * @param started true if the plug-in is loaded.
     */
    final void setStarted(boolean started) {
        // This flag lives only in memory. Unlike the disabled and deleting markers, it is not kept
        // across sessions.
        this.started = started;
    }

    /**
     * Tests if this plugin is disabled. A plugin is disabled when a <code>DISABLED</code> message file
     * exists in the plugin's base directory.
     *
     * @return true if this plugin is disabled, false otherwise.
     */
    @Override
    public final boolean isDisabled() {
        return disabledMsgFile.exists();
    }

    /**
     * Test if this plugin is being deleted. A plugin is deleted when a <code>DELETING</code> message file
     * exists in the plugin's base directory.
     *
     * @return true if this plugin is being deleted, false otherwise.
     */
    public final boolean isDeleting() {
        return deletingMsgFile.exists();
    }

    /**
     * Enables this plugin. The plugin gets enabled by deleting <code>DISABLED</code> message file.
     */
    public final void enable() {
        if (isDisabled()) {
            // A failed delete is only logged. The marker stays, so the plug-in is still reported
            // as disabled.
            if (!disabledMsgFile.delete()) {
                LOG.warning("Failed to delete file: " + disabledMsgFile.getAbsolutePath());
            }
        } else {
            LOG.warning("Plug-in " + getName() +  " is already enabled.");
        }
    }

    /**
     * Disables this plugin. A plugin is disabled when a <code>DISABLED</code> message file
     * exists in the plugin's base directory.
     */
    public final void disable() {
        if (isDisabled()) {
            LOG.warning("Plug-in " + getName() +  " is already disabled.");
        } else {
            try {
                // Only an IOException is logged. The boolean result is not checked, and callers
                // never see an exception.
                disabledMsgFile.createNewFile();
            } catch (IOException e) {
                LOG.warning("Failed to create file: " + disabledMsgFile.getAbsolutePath() +
                        ". Cannot disable plug-in " + getName() + "\n" + e.getMessage());
            }
        }
    }

    /**
     * Sets the 'deleting' flag for this plugin.
     * The plugin is determined to be deleted by creating a <code>DELETING</code> message file
     * in the plugin's base directory.
     */
    void setIsDeleting() {
        if (isDeleting()) {
            LOG.warning("Plug-in " + getName() +  " is already being deleted.");
        } else {
            try {
                // The marker holds the JVM start time, so isDeletingByThisSession can tell a
                // marker written by this process from one left behind by an earlier run.
                FileUtil.saveTextFile(deletingMsgFile, getSessionStartTime());
            }
            catch (IOException e) {
                LOG.warning("Failed to create file: " + deletingMsgFile.getAbsolutePath() +
                        ". Cannot set \'deleting\' flag for plug-in " + getName() + "\n" + e.getMessage());
            }
        }
    }

    /**
     * Checks if this plug-in was marked for deletion during the session
     * of this plugin instance.
     * @return 'true' if this is the case, 'false' otherwise.
     */
    boolean isDeletingByThisSession() {
        if (!isDeleting()) {
            return false;
        }
        try {
            String storedStartTime = FileUtil.readTextFile(deletingMsgFile);
            // A marker from a previous run holds a different start time and does not match. A
            // marker that cannot be read also counts as not ours.
            return storedStartTime.equals(getSessionStartTime());
        } catch (IOException e) {
            LOG.warning("Could not determine whether " + deletingMsgFile + " has tried to be deleted: " + e);
            return false;
        }
    }

    private String getSessionStartTime() {
        // The RuntimeMXBean start time is in milliseconds and fixed for the life of the process,
        // so every call in one session yields the same string.
        return Long.toString(ManagementFactory.getRuntimeMXBean().getStartTime());
    }

    /**
     * Gets the location where a Jython initialization script is expected to be found.
     * It has a specific name.
     */
    File getInitScript() {
        return new File(getPluginDir(), FILE_JYTHON_INIT);
    }

    /**
     * Gets the files in the plug-in's scripts directory.
     *
     * Returns an empty array if there is no scripts directory.
     */
    public final File[] getScripts() {
        File scriptsDir = new File(getPluginDir(), DIR_SCRIPTS);
        if (!scriptsDir.exists()) {
            // The shared array has length zero, so handing the same instance to every caller
            // exposes nothing they could change.
            return NO_FILES;
        }
        if (!scriptsDir.isDirectory()) {
            LOG.warning("The plug-in  " + getName() + " contains a file called " + DIR_SCRIPTS +
                ". This name is reserved for a scripts directory.");
            return NO_FILES;
        }
        return FileUtil.listFiles(scriptsDir);
    }

    /**
     * Gets the names of the local pools, i.e. the non-hidden directories in the pools directory
     * which contain a <code>.index</code> directory.
     * @return The list of strings defining local pool directories (never {@code null}).
     */
    public List<String> getPools() {
        File poolsDir = getPoolsDir();
        if (!poolsDir.exists()) {
            return Collections.emptyList();
        }
        if (!poolsDir.isDirectory()) {
            LOG.warning("This file should be a directory with pools: " + poolsDir.getAbsolutePath());
            return Collections.emptyList();
        }
        List<String> pools = new ArrayList<String>();
        // Plain files are warned about and skipped. Dot-directories are skipped silently.
        // Directories without .index are warned about and left out.
        for (File poolDir : FileUtil.listFiles(poolsDir)) {
            if (!poolDir.isDirectory()) {
                LOG.warning("Directory " + poolsDir + " is for pools. "
                        + "Putting files there is not recommended. File: " + poolDir.getAbsolutePath());
            } else {
                String poolDirName = poolDir.getName();
                // Skip hidden directories
                if (poolDirName.startsWith(".")) {
                    continue;
                }
                // Warn if a directory does not contain an index
                boolean hasIndex = false;
                // Only the entry name is compared, so a regular file called .index also marks the
                // directory as a pool.
                for (File subDir : FileUtil.listFiles(poolDir)) {
                    if (".index".equals(subDir.getName())) {
                        hasIndex = true;
                        break;
                    }
                }
                if (hasIndex) {
                    pools.add(poolDirName);
                } else {
                    LOG.warning("Pool in " + poolDir.getAbsolutePath() + " has no .index directory.");
                }
            }
        }
        // The order follows the directory listing and is not sorted.
        return pools;
    }

    @Override
    public String toString() {
        return name + " (v " + version.toString() + ")";
    }

}
