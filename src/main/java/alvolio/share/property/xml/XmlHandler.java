package alvolio.share.property.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads, queries and saves one XML file.
 */
public class XmlHandler {

    /**
     * Used only to report read failures that getUniqueNodeValue turns into null.
     */
    private static final Logger LOG = Logger.getLogger(XmlHandler.class.getName());

    private final File file;

    private Document document;

    /**
     * Creates a handler for the given file, which need not exist.
     */
    public XmlHandler(File file) {
        this.file = file;
    }

    /**
     * Reads the file and keeps its document for {@link #save()}.
     * @return The document, or {@code null} if the file does not exist.
     * @throws IOException If the file cannot be read or is not well-formed XML.
     */
    public Document load() throws IOException {
        // A missing file is not an error. The old document is cleared so it never outlives a load
        // that found nothing.
        if (!file.exists()) {
            document = null;
            return null;
        }
        try {
            DocumentBuilder builder = newBuilder();
            // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
            // only fatal parse errors reach the catch below.
            builder.setErrorHandler(new DefaultHandler());
            document = builder.parse(file);
            return document;
        } catch (SAXException e) {
            // Read and parse failures both reach the caller as IOException.
            throw new IOException("Malformed XML in " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Sets the document that {@link #save()} writes.
     */
    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Writes the document to the file.
     */
    public void save() throws IOException {
        try {
            // The default transformer copies the document as it is and overwrites the file.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
        } catch (TransformerException e) {
            throw new IOException("Failed to save " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Gets the trimmed text of the one element reached from the root by the given element names.
     * @return The text, or {@code null} if there is no such element or more than one, or the file is
     *         missing or cannot be read.
     */
    public String getUniqueNodeValue(String... path) {
        try {
            // Each call reads the file again and replaces the document that save() would write.
            Document doc = load();
            if (doc == null) {
                return null;
            }
            // The search starts at the root itself, so the path names its descendants. An empty
            // path gives the root's own text.
            List<Element> found = Collections.singletonList(doc.getDocumentElement());
            for (String name : path) {
                List<Element> children = new ArrayList<Element>();
                for (Element parent : found) {
                    // Only direct element children match, taken across all matches of the previous
                    // level. For example, path ("a", "b") with two <a> children that each hold one
                    // <b> finds two elements and gives null.
                    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                        if (node instanceof Element && name.equals(node.getNodeName())) {
                            children.add((Element) node);
                        }
                    }
                }
                found = children;
            }
            // getTextContent joins the text of all descendants, not only direct text.
            return found.size() == 1 ? found.get(0).getTextContent().trim() : null;
        } catch (IOException e) {
            LOG.warning(e.getMessage());
            return null;
        }
    }

    /**
     * Creates a new, empty document.
     */
    public static Document createDocument() throws IOException {
        return newBuilder().newDocument();
    }

    private static DocumentBuilder newBuilder() throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // Wrapped so callers handle a single exception type.
            throw new IOException(e);
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }

}
