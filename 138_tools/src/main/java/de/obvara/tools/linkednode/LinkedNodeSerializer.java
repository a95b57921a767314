package de.obvara.tools.linkednode;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

/**
 * Writes linked nodes as XML: a node, or a list of nodes as one folder. Folders are written
 * with their nodes, except the read files of directories. Format:
 * 
 * <pre>
 * &lt;folder label=".." description=".." target=".." targetType="file"&gt;
 *   &lt;item label=".." target=".." targetType="file|string"&gt;&lt;keyword domain=".." value=".."/&gt;&lt;/item&gt;
 *   &lt;file target=".."/&gt;
 * &lt;/folder&gt;
 * </pre>
 */
public class LinkedNodeSerializer extends XMLSerializer {

	static final String XML_DESCRIPTION = "description"; //$NON-NLS-1$

	static final String XML_DOMAIN = "domain"; //$NON-NLS-1$

	static final String XML_FILE = "file"; //$NON-NLS-1$

	static final String XML_FOLDER = "folder"; //$NON-NLS-1$

	static final String XML_ITEM = "item"; //$NON-NLS-1$

	static final String XML_KEYWORD = "keyword"; //$NON-NLS-1$

	static final String XML_LABEL = "label"; //$NON-NLS-1$

	static final String XML_TARGET = "target"; //$NON-NLS-1$

	static final String XML_TARGETTYPE = "targetType"; //$NON-NLS-1$

	static final String XML_VALUE = "value"; //$NON-NLS-1$

	static final String TARGETTYPE_FILE = "file"; //$NON-NLS-1$

	static final String TARGETTYPE_STRING = "string"; //$NON-NLS-1$

	public LinkedNodeSerializer(SerializationContext context) {
		super(context);
	}

	@Override
	protected void serialize(Object object, ContentHandler handler) throws SAXException, IOException {
		if (object instanceof List) {
			// A list is wrapped in a folder without attributes. It is read back as a LinkedFolder
			// holding the nodes.
			doStartElement(handler, XML_FOLDER, new AttributesImpl());
			for (Object node : (List<?>) object) {
				if (node instanceof ILinkedNode) {
					serializeNode((ILinkedNode) node, handler);
				}
			}
			doEndElement(handler, XML_FOLDER);
		} else if (object instanceof ILinkedNode) {
			serializeNode((ILinkedNode) object, handler);
		} else {
			throw new IOException("no linked node: " + object); //$NON-NLS-1$
		}
	}

	protected void serializeNode(ILinkedNode node, ContentHandler handler) throws SAXException {
		String name;
		// This is checked before ILinkedFolder, because a FileLinkedItem is also a folder.
		if (node instanceof FileLinkedItem) {
			name = XML_FILE;
		} else if (node instanceof ILinkedFolder) {
			name = XML_FOLDER;
		} else {
			name = XML_ITEM;
		}
		AttributesImpl attributes = new AttributesImpl();
		// Only a label that was set is written, so the file name default is derived again after
		// reading.
		String label = node instanceof LinkedNode ? ((LinkedNode) node).getLabelSet() : node.getLabel();
		addAttribute(attributes, XML_LABEL, label);
		// An empty description is left out; reading it back gives empty again.
		if (!node.getDescription().isEmpty()) {
			addAttribute(attributes, XML_DESCRIPTION, node.getDescription());
		}
		Object target = node.getTarget();
		if (target instanceof File) {
			addAttribute(attributes, XML_TARGET, ((File) target).getPath());
			// The type tells the reader to rebuild a File. For any other target only its
			// String.valueOf text survives, read back as a String.
			addAttribute(attributes, XML_TARGETTYPE, TARGETTYPE_FILE);
		} else if (target != null) {
			addAttribute(attributes, XML_TARGET, String.valueOf(target));
			addAttribute(attributes, XML_TARGETTYPE, TARGETTYPE_STRING);
		}
		doStartElement(handler, name, attributes);
		// Keywords are written as empty child elements before any child nodes; file nodes keep
		// theirs too.
		if (node instanceof ILinkedItem) {
			for (Keyword keyword : ((ILinkedItem) node).getKeywords()) {
				AttributesImpl keywordAttributes = new AttributesImpl();
				addAttribute(keywordAttributes, XML_DOMAIN, keyword.getDomain());
				addAttribute(keywordAttributes, XML_VALUE, keyword.getValue());
				doStartElement(handler, XML_KEYWORD, keywordAttributes);
				doEndElement(handler, XML_KEYWORD);
			}
		}
		// A directory's contents are not written; they are read from disk again after loading.
		if (node instanceof ILinkedFolder && !(node instanceof FileLinkedItem)) {
			for (ILinkedNode child : ((ILinkedFolder) node).getNodes()) {
				serializeNode(child, handler);
			}
		}
		doEndElement(handler, name);
	}
}
