/*
 * Tests plugin discovery and plugin information through the singleton PluginRegistry, which is
 * pointed before each test at a fresh plugins folder laid out as name/version. Information comes
 * from files in the version directory: plugin.xml, bundle.xml, a properties file, license and
 * release notes, jars, scripts and pools. Several checks rewrite these files after a Plugin was
 * obtained and expect the changed values on the next query, so each query must read the current
 * files.
 */
package alvolio.ia.gui.apps.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alvolio.share.util.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PluginRegistry registry = PluginRegistry.getInstance();

    private File pluginsDir;

    /**
     * The registry is a singleton, so it is pointed at the new folder before every test; otherwise
     * it would still scan the previous test's folder.
     */
    @Before
    public void setPluginsDir() throws IOException {
        pluginsDir = tmp.newFolder("plugins");
        registry.setPluginsDir(pluginsDir);
    }

    /**
     * Creates the parent folders first, so nested paths such as jars/readme.txt are written in one
     * call.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private File dir(String path) {
        File dir = new File(pluginsDir, path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Asks the registry again on each call and fails unless it finds exactly one plugin.
     */
    private Plugin only() {
        List<Plugin> plugins = registry.getPlugins();
        assertEquals(1, plugins.size());
        return plugins.get(0);
    }

    @Test
    public void pluginInformationComesFromItsDirectory() throws IOException {
        File dir = dir("foo/1.2");
        // The update URL sits inside an em element, and the spaces around the description are
        // expected to be trimmed away.
        write(new File(dir, "plugin.xml"), "<plugin><description> Foo tools </description>"
                + "<properties>foo.properties</properties><icon>foo/icon.gif</icon>"
                + "<em><updateURL>http://localhost/foo</updateURL></em></plugin>");
        write(new File(dir, "foo.properties"), "color=blue");
        write(new File(dir, "LICENSE.txt"), "Free");
        write(new File(dir, "RELEASE_NOTES.txt"), "First");
        // A file in jars that is not a jar is expected to be left out of getJars.
        write(new File(dir, "jars/readme.txt"), "not a jar");
        // The icon path in plugin.xml names an entry in this jar, so the icon must be loaded from
        // the plugin's jars; the copied Stop.gif is checked by its 16-pixel width.
        File jar = new File(dir, "jars/icons.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("foo/icon.gif"));
        InputStream icon = getClass().getResourceAsStream("/alvolio/ia/gui/kernel/icons/Stop.gif");
        out.write(icon.readAllBytes());
        icon.close();
        out.close();
        File external = tmp.newFile("lib.jar");
        // The bin jar is given as an absolute path and must be listed after the jar found in the
        // jars folder; the src jar must not appear in getJars.
        write(new File(dir, "bundle.xml"), "<bundle version='1'><jar name='" + external + "' type='bin'/>"
                + "<jar name='src.jar' type='src'/></bundle>");

        Plugin plugin = only();
        assertEquals("foo (v 1.2)", plugin.toString());
        assertEquals("Foo tools", plugin.getDescription());
        assertEquals("blue", plugin.getConfiguration().getProperty("color"));
        assertEquals(16, plugin.getIcon().getIconWidth());
        assertEquals("Free", plugin.getLicense());
        assertEquals("First", plugin.getReleaseNotes());
        assertEquals(Arrays.asList(jar.toURI().toURL(), external.toURI().toURL()), plugin.getJars());
        assertEquals(new URL("http://localhost/foo"), plugin.getUpdateURL());
        assertTrue(plugin.isCompatible());
    }

    @Test
    public void missingOrBrokenFilesGiveEmptyInformation() throws IOException {
        File dir = dir("foo/1.0");
        // With an empty version directory, description, icon and update URL are null, the
        // configuration is empty, the license is empty text and there are no jars, yet the plugin
        // still counts as compatible.
        Plugin plugin = only();
        assertNull(plugin.getDescription());
        assertNull(plugin.getIcon());
        assertTrue(plugin.getConfiguration().isEmpty());
        assertEquals("", plugin.getLicense());
        assertTrue(plugin.getJars().isEmpty());
        assertNull(plugin.getUpdateURL());
        assertTrue(plugin.isCompatible());

        // Two description elements make the value ambiguous, so it is null; a missing icon file
        // and an unparsable URL also give null.
        write(new File(dir, "plugin.xml"), "<plugin><description>a</description><description>b</description>"
                + "<icon>missing.gif</icon><em><updateURL>no url</updateURL></em></plugin>");
        assertNull(plugin.getDescription());
        assertNull(plugin.getIcon());
        assertNull(plugin.getUpdateURL());
        assertTrue(plugin.isCompatible());

        // Malformed plugin.xml makes the plugin incompatible, not only its description null.
        write(new File(dir, "plugin.xml"), "<plugin><description>");
        assertNull(plugin.getDescription());
        assertFalse(plugin.isCompatible());
    }

    @Test
    public void bundleVersionNewerThanThisApplicationIsIncompatible() throws IOException {
        // Bundle version 1.1 is above what the application accepts and 0.9 is below it; a bundle
        // without a version attribute counts as incompatible.
        File bundle = write(new File(dir("foo/1.0"), "bundle.xml"), "<bundle version='1.1'/>");
        Plugin plugin = only();
        assertFalse(plugin.isCompatible());
        write(bundle, "<bundle version='0.9'/>");
        assertTrue(plugin.isCompatible());
        write(bundle, "<bundle/>");
        assertFalse(plugin.isCompatible());
    }

    @Test
    public void disableAndEnableLastAcrossInstances() {
        dir("foo/1.0");
        only().disable();
        assertTrue(only().isDisabled());
        only().enable();
        assertFalse(only().isDisabled());
    }

    @Test
    public void scriptsAndPoolsAreListed() throws IOException {
        File dir = dir("foo/1.0");
        assertEquals(0, only().getScripts().length);
        write(new File(dir, "scripts/run.py"), "print 1");
        // Only a pool folder holding a .index entry whose name does not start with a dot should be
        // listed; hidden, unindexed folders and plain files are skipped.
        new File(dir, "pools/main/.index").mkdirs();
        new File(dir, "pools/.hidden/.index").mkdirs();
        new File(dir, "pools/unindexed").mkdirs();
        write(new File(dir, "pools/stray.txt"), "");
        Plugin plugin = only();
        assertEquals(Arrays.asList(new File(dir, "scripts/run.py")), Arrays.asList(plugin.getScripts()));
        assertEquals(Arrays.asList("main"), plugin.getPools());
    }

    @Test
    public void addJarCreatesTheBundleAndVersionsSortByNumber() throws IOException {
        // foo/latest and the plain file foo/2.0 are not version directories and must be left out
        // of getAllVersions.
        File dir = dir("foo/1.10");
        dir("foo/1.9");
        dir("foo/1.2");
        dir("foo/latest");
        write(new File(pluginsDir, "foo/2.0"), "not a directory");
        PluginEnv env = new PluginEnv("foo", dir);
        File jar = tmp.newFile("lib.jar");
        // foo/1.10 has no bundle.xml yet, so addJar must create one, and the plugin must still be
        // compatible afterwards.
        assertTrue(env.addJar(jar));
        assertEquals(Arrays.asList(jar.toURI().toURL()), env.getExternalJars());
        assertTrue(new Plugin("foo", Version.parse("1.10")).isCompatible());

        List<String> versions = new ArrayList<String>();
        for (Version version : env.getAllVersions()) {
            versions.add(version.toString());
        }
        // Numeric order puts 1.10 after 1.9; text order would give 1.10, 1.2, 1.9.
        assertEquals(Arrays.asList("1.2", "1.9", "1.10"), versions);
    }

    @Test
    public void registryStartsStopsAndDeletesPlugins() throws IOException {
        dir("foo/1.0");
        File bar = dir("bar/2.0");
        // A DELETING marker means the scan removes the directory, so old is neither listed nor
        // left on disk.
        write(new File(dir("old/1.0"), "DELETING"), "0");
        final List<String> calls = new ArrayList<String>();
        registry.addProcessor(new PluginProcessor() {
            public void onStart(Plugin plugin) {
                calls.add("start " + plugin);
            }

            public void onStop(Plugin plugin) {
                calls.add("stop " + plugin);
            }
        });

        // Names are sorted first, so the registry's listing order does not matter.
        List<String> names = new ArrayList<String>();
        for (Plugin plugin : registry.getPlugins()) {
            names.add(plugin.getName());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("bar", "foo"), names);
        assertFalse(new File(pluginsDir, "old/1.0").exists());

        // delete must stop a started plugin first, calling onStop, and then remove its directory.
        Plugin plugin = new Plugin("bar", Version.parse("2.0"));
        registry.start(plugin);
        assertTrue(plugin.isStarted());
        registry.delete(plugin);
        assertFalse(plugin.isStarted());
        assertEquals(Arrays.asList("start bar (v 2.0)", "stop bar (v 2.0)"), calls);
        assertFalse(bar.exists());

        Plugin foo = only();
        // A plugin marked as deleting is hidden from getPlugins while its directory still exists.
        foo.setIsDeleting();
        assertTrue(registry.getPlugins().isEmpty());
        assertTrue(foo.getPluginDir().exists());
    }

}
