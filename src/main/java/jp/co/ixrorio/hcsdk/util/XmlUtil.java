/*
 * Parses byte arrays or streams into DOM documents using one builder per instance, with external
 * entities and external DTD loading turned off where the parser supports it. Lookups walk a path
 * of node names that starts at the document element itself, so path[0] must be the root's name.
 * getString returns the matched node's value, which DOM leaves null for elements, so a path must
 * end at a text node. For example, {"res","code","#text"} on <res><code>7</code></res> gives "7".
 */
package jp.co.ixrorio.hcsdk.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlUtil {
	/**
	 * DocumentBuilder is not guaranteed thread-safe, so concurrent parses on one instance need
	 * external synchronization.
	 */
	private final DocumentBuilder builder;
	
	public XmlUtil() throws ParserConfigurationException {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities; unsupported features are ignored
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		builder = factory.newDocumentBuilder();
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			// A parser that does not know a feature throws; the throw is swallowed so the builder
			// is still created.
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
		} catch (RuntimeException e) {
		}
	}
	
	public Document getDocument(byte[] buffer) throws SAXException, IOException {
		return getDocument(buffer, 0, buffer.length);
	}
	
	public Document getDocument(byte[] buffer, int offset, int count) throws SAXException, IOException {
		return getDocument(new ByteArrayInputStream(buffer, offset, count));
	}
	
	public Document getDocument(InputStream is) throws SAXException, IOException {
		return builder.parse(is);
	}

	/**
	 * 見つからない場合はデフォルト値を返します。
	 * @param defaultValue
	 * @param xml
	 * @param path
	 * @return
	 */
	public static String getString(String defaultValue, Document xml, String... path) {
		return (xml == null) ? defaultValue : getString(defaultValue, xml.getDocumentElement(), path);
	}

	/**
	 * 見つからない場合はデフォルト値を返します。
	 * @param defaultValue
	 * @param node
	 * @param path
	 * @return
	 */
	public static String getString(String defaultValue, Node node, String... path) {
		if (node == null) {
			return defaultValue;
		}

		final Node find = find(node, path);
		if (find == null) {
			return defaultValue;
		}

		final String value = find.getNodeValue();
		// A matched element has a null value, so it yields the default.
		return (value != null) ? value : defaultValue;
	}

	public static int getInt(int defaultValue, Document xml, String... path) {
		return (xml == null) ? defaultValue : getInt(defaultValue, xml.getDocumentElement(), path);
	}
		
	public static int getInt(int defaultValue, Node node, String... path) {
		// A missing node and an unparseable number both end at defaultValue; for example, "12a"
		// returns the default.
		final String string = getString(null, node, path);
		if (string != null) {
			try {
				return Integer.parseInt(string);
			} catch (NumberFormatException e) {
			}
		}
		
		return defaultValue;
	}

	public static Node find(Document xml, String... path) {
		if (xml == null) {
			throw new IllegalArgumentException("xml");
		}

		return find(xml.getDocumentElement(), path);
	}

	public static Node find(Node node, String... path) {
		if (node == null) {
			throw new IllegalArgumentException("node");
		} else if (path == null || path.length == 0) {
			throw new IllegalArgumentException("path");
		}

		return find(node, 0, path);
	}

	private static Node find(Node node, int offset, String[] path) {
		// Depth-first search returning the first match in document order, where offset indexes the
		// path name expected at this depth.
		if (!node.getNodeName().equals(path[offset])) {
			return null;
		} else if (++offset == path.length) {
			return node;
		}

		// With path {"a","b","c"} and <a><b/><b><c/></b></a>, the first b finds no c and returns
		// null, so the loop goes on and returns the c under the second b.
		for (Node i = node.getFirstChild(); i != null; i = i.getNextSibling()) {
			final Node tmp = find(i, offset, path);
			if (tmp != null) {
				return tmp;
			}
		}

		return null;
	}

	public static List<Node> findList(Document xml, String... path) {
		if (xml == null) {
			throw new IllegalArgumentException("xml");
		}

		return findList(xml.getDocumentElement(), path);
	}

	public static List<Node> findList(Node node, String... path) {
		if (node == null) {
			throw new IllegalArgumentException("node");
		} else if (path == null) {
			throw new IllegalArgumentException("path");
		}

		return findList(node, 0, path, new ArrayList<Node>());
	}

	private static List<Node> findList(Node node, int offset, String[] path, List<Node> list) {
		// Unlike find, this collects every node at the end of a matching path.
		if (node.getNodeName().equals(path[offset])) {
			if (++offset == path.length) {
				list.add(node);
			} else {
				// An IndexOutOfBoundsException while walking children ends this level's loop, and
				// nodes already added are kept.
				try {
					for (Node i = node.getFirstChild(); i != null; i = i.getNextSibling()) {
						findList(i, offset, path, list);
					}
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}

		return list;
	}
}
