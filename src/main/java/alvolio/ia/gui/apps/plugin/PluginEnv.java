package alvolio.ia.gui.apps.plugin;

import alvolio.share.io.FileUtil;
import alvolio.share.io.IOUtil;
import alvolio.share.property.PropertyLoader;
import alvolio.share.property.xml.XmlHandler;
import alvolio.share.util.FileNameExtensionFilter;
import alvolio.share.util.StringUtil;
import alvolio.share.util.Version;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The environment of a plug-in directory.
 *
 * Gives access to the plug-in's jars, configuration and installed versions.
 */
public final class PluginEnv {

    private static final Logger LOG = Logger.getLogger(PluginEnv.class.getName());

    /** The plug-in name. */
    private final String name;

    /** The directory with the internal jars. */
    private final File jarsDir;

    /** Plugin directory. */
    private final File pluginDir;

    /** Basic plug-in definitions. */
    private XmlHandler pluginXml;

    /** Complex plug-in definitions. */
    private XmlHandler bundleXml;

    /**
     * Constructs the environment of the plug-in in the given directory.
     */
    public PluginEnv(String name, File pluginDir) {
        this.name = Objects.requireNonNull(name);
        this.pluginDir = Objects.requireNonNull(pluginDir);

        // The XML handlers are only created here. Each accessor loads its file when called.
        jarsDir = new File(pluginDir, Plugin.DIR_JARS);

        pluginXml = new XmlHandler(new File(pluginDir, Plugin.PLUGIN_CONFIG));
        bundleXml = new XmlHandler(new File(pluginDir, Plugin.FILE_BUNDLE));
    }

    /**
     * Adds a jar file to the bundle.xml file of this plug-in.
     * @param jarFile A JAR file.
     * @return true if the jar could be added.
     */
    public boolean addJar(File jarFile) {
        try {
            return addJar(jarFile, bundleXml);
        } catch (IOException e) {
            LOG.warning("IOException trying to add jar to configuration: " + e.getMessage());
            return false;
        }
    }

    /**
     * Adds the given jar file to the plugin's bundle configuration using the given handler.
     * @param jarFile The JAR file.
     * @param xml The specific handler for the bundle configuration.
     * @return true if the jar could be added.
     * @throws IOException If the XML could not be loaded or saved.
     */
    boolean addJar(File jarFile, XmlHandler xml) throws IOException {
        // A missing jar is only warned about; its entry is still written.
        if (!jarFile.exists()) {
            LOG.warning("JAR does not exist: " + jarFile.getAbsolutePath());
        }
        try {
            Document doc = xml.load();
            if (doc == null) {
                // With no bundle.xml yet, a fresh <bundle version="1"> document is set on the
                // handler so that save() writes it out.
                doc = createBundle();
                xml.setDocument(doc);
            }
            Element jar = doc.createElement("jar");
            // The absolute path is stored because getExternalJars turns the name straight into a
            // File. A relative name would resolve against the working directory.
            jar.setAttribute("name", jarFile.getAbsolutePath());
            jar.setAttribute("type", "bin");

            Element bundle = doc.getDocumentElement();
            // There is no duplicate check, so adding the same jar twice gives two entries and
            // duplicate URLs from getJars.
            bundle.appendChild(jar);

            xml.save();
            return true;
        } catch (DOMException e) {
            LOG.warning("Exception occurred while adding jar to XML config: " + e);
            return false;
        }
    }

    /**
     * Gets the jars contained in a directory called <code>jars</code>.
     * @return A list for URLs of the internal JARs (possibly empty but not {@code null}).
     */
    public final List<URL> getInternalJars() {
        List<URL> urls = new ArrayList<URL>();
        if (!jarsDir.exists()) {
            // Jars do not have to be used necessarily.
            return urls;
        }
        if (!jarsDir.isDirectory()) {
            LOG.warning("JARs directory is not a directory: " + jarsDir.getAbsolutePath());
            return urls;
        }
        FileNameExtensionFilter filter = new FileNameExtensionFilter("JAR files", "jar");
        File[] jars = FileUtil.listFiles(jarsDir, filter);
        if (jars == null) {
            return urls;
        }
        for (File file : jars) {
            try {
                urls.add(file.toURI().toURL());
            } catch (MalformedURLException e) {
                LOG.warning("Failed to queue jar for plug-in " + name + ": " + file.getAbsolutePath());
            }
        }
        return urls;
    }

    /**
     * Gets the jars defined in the bundle.xml file of this plug-in.
     * @return A list for URLs of the external JARs (possibly empty but not {@code null}).
     * @see Plugin#FILE_BUNDLE
     */
    public final List<URL> getExternalJars() {
        return getExternalJars(bundleXml);
    }

    /**
     * Gets all jars (internal, external)
     * @return The jars.
     */
    public final List<URL> getJars() {
        // getInternalJars returns a new mutable list, so addAll is allowed. Internal jars always
        // come before external ones.
        List<URL> urls = getInternalJars();
        urls.addAll(getExternalJars());
        return urls;
    }

    /**
     * Gets the jar locations for those defined in the bundle.xml file of this plug-in.
     * @return A list for URLs of the JARs (possibly empty but not {@code null}).
     * @see Plugin#FILE_BUNDLE
     */
    final List<URL> getExternalJars(XmlHandler xml) {
        List<URL> urls = new ArrayList<URL>();
        try {
            Document doc = xml.load();
            if (doc == null) {
                // A missing bundle.xml gives an empty root and hence an empty list. Nothing is
                // saved here.
                doc = createBundle();
            }
            Element bundle = doc.getDocumentElement();
            NodeList children = bundle.getChildNodes();
            // Only direct children of the root are read. Nested elements and jars whose type is
            // not "bin" are ignored.
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if (node instanceof Element) {
                    Element e = (Element) node;
                    String name = e.getNodeName();
                    String type = e.getAttribute("type");
                    if ("jar".equals(name) && "bin".equals(type)) {
                        // DOM returns "" for an absent attribute, so a missing name attribute ends
                        // up in the warning branch.
                        String fileName = e.getAttribute("name").trim();
                        if (fileName.isEmpty()) {
                            LOG.warning("Invalid configuration in " + xml + ":\n" + e);
                        } else {
                            File jarFile = new File(fileName);
                            // MalformedURLException is an IOException, so one bad entry ends the
                            // loop through the outer catch. URLs collected before it are still
                            // returned.
                            urls.add(jarFile.toURI().toURL());
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOG.warning("Failed to read configuration of plug-in " + this.name + " in " + xml + ": " + e.getMessage());
        }
        return urls;
    }

    /**
     * Creates a new, empty bundle definition for the plug-in.
     * @return An empty document for a bundle.xml file.
     */
    public static Document createBundle() throws IOException {
        Document doc = XmlHandler.createDocument();
        Element bundle = doc.createElement("bundle");
        bundle.setAttribute("version", "1");
        doc.appendChild(bundle);
        return doc;
    }

    /** Gets the plug-in's icon. It may be {@code null} or invalid if the plug-in wasn't deployed properly. */
    ImageIcon getIcon() {
        String resource = pluginXml.getUniqueNodeValue("icon");
        if (!StringUtil.hasContent(resource)) {
            return null;
        }
        // The loader covers all jars so the icon resource can sit in any of them. It is closed in
        // the finally block on every path, including the null returns.
        PluginClassLoader loader = new PluginClassLoader(name, getJars());
        try {
            URL url = loader.getResource(resource);
            if (url == null) {
                LOG.info("Could not load icon: " + resource);
                return null;
            }
            return new ImageIcon(url);
        } finally {
            IOUtil.close(loader);
        }
    }

    /** Gets the plug-in description, or {@code null} if none is available. */
    String getDescription() {
        return pluginXml.getUniqueNodeValue("description");
    }

    /**
     * Gets the update URL.
     * @return A URL value, or {@code null} if nothing was defined (or there is no well-formed URL).
     */
    URL getUpdateURL() {
        // The value is read from the updateURL node nested under em.
        String updateUrl = pluginXml.getUniqueNodeValue("em", "updateURL");
        try {
            if (updateUrl == null || updateUrl.isEmpty()) {
                return null;
            } else {
                return new URL(updateUrl);
            }
        } catch (MalformedURLException e) {
            LOG.warning("Malformed updateURL in plugin " + name + ": " + updateUrl);
            return null;
        }
    }

    /**
     * Gets the properties. If some problem occur, an empty instance is returned.
     * Their location is given by the <code>properties</code> entry of the plugin.xml configuration file.
     * @return The properties (never null).
     */
    public Properties getProperties() {
        File file = getPropertiesFile();

        // If there is no properties entry or loading fails, this empty instance is returned.
        Properties props = new Properties();

        if (file != null) {
            try {
                props = PropertyLoader.loadFromFile(file);
            } catch (IOException e) {
                LOG.warning("Failed to load properties for plug-in " + name);
            }
        }

        return props;
    }

    /**
     * Gets the properties file of the plugin given by the <code>properties</code> entry of the plugin.xml
     * configuration file.
     * @return A file instance, not loaded yet, or {@code null} if none is available.
     */
    public File getPropertiesFile() {
        String resource = pluginXml.getUniqueNodeValue("properties");

        if (resource == null || resource.isEmpty()) {
            return null;
        } else {
            // The configured name is resolved against the plug-in directory, not the working
            // directory.
            return new File(pluginDir, resource);
        }
    }


    /**
     * The link to the page where the jar authors are listed.
     */
    String getContributorsPage() {
        return pluginXml.getUniqueNodeValue("contributors_page");
    }

    /**
     * Gets the configuration path.
     * @return The directory path.
     */
    public File getPluginDir() {
        return pluginDir;
    }

    /**
     * Gets all the versions of a given plug-in.
     *
     * Error messages may be logged in case of misconfiguration but the method always returns a list, even if no version
     * exists.
     *
     * @return Never {@code null}.
     */
    public List<Version> getAllVersions() {
        List<Version> versions = new ArrayList<Version>();
        // The parent is the plug-in name directory, which holds one subdirectory per version, e.g.
        // .../foo/1.2 gives .../foo.
        File baseDir = getPluginDir().getParentFile();

        if (!baseDir.exists()) {
            // This list is immutable, whereas the normal path returns a mutable ArrayList. Callers
            // must not add to the result.
            return Collections.emptyList();
        }
        if (!baseDir.isDirectory()) {
            LOG.warning("Not a directory: " + baseDir);
            return Collections.emptyList();
        }
        File[] dirs = FileUtil.listFiles(baseDir);
        if (dirs == null) {
            return versions;
        }

        for (File f : dirs) {
            // Entries that are not directories with a version name are ignored
            if (f.isDirectory()) {
                Version version = Version.parse(f.getName());
                if (version != null) {
                    versions.add(version);
                }
            }
        }
        // The versions are sorted by Version's natural order.
        Collections.sort(versions);

        return versions;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + name + "]";
    }

}
