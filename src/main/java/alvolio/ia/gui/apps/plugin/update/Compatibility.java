package alvolio.ia.gui.apps.plugin.update;

import alvolio.share.property.xml.XmlHandler;
import alvolio.share.util.Version;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Tells whether a plug-in works with this application, from its bundle.xml and plugin.xml files.
 */
public class Compatibility {

    private static final Logger LOG = Logger.getLogger(Compatibility.class.getName());

    /** The newest bundle version that this application writes and reads. */
    private static final Version BUNDLE_VERSION = Version.parse("1");

    private final File bundleXml;

    private final File pluginXml;

    /**
     * @param bundleXml The bundle.xml file, which need not exist.
     * @param pluginXml The plugin.xml file, which need not exist.
     */
    public Compatibility(File bundleXml, File pluginXml) {
        this.bundleXml = bundleXml;
        this.pluginXml = pluginXml;
    }

    /**
     * Tells whether each of the two files that exists is well-formed XML, and bundle.xml, if it
     * exists, declares a bundle version no newer than this application's.
     */
    public boolean isCompatible() {
        try {
            // plugin.xml is only checked for well-formedness, and its document is dropped.
            new XmlHandler(pluginXml).load();
            Document bundle = new XmlHandler(bundleXml).load();
            // A null document counts as no bundle.xml, which is compatible.
            if (bundle == null) {
                return true;
            }
            Version version = Version.parse(bundle.getDocumentElement().getAttribute("version"));
            // A version that does not parse is refused. With BUNDLE_VERSION 1, a bundle version of
            // 1 passes and 2 is refused.
            if (version == null || version.compareTo(BUNDLE_VERSION) > 0) {
                LOG.info("Unsupported bundle version in " + bundleXml);
                return false;
            }
            return true;
        } catch (IOException e) {
            LOG.info(e.getMessage());
            return false;
        }
    }

}
