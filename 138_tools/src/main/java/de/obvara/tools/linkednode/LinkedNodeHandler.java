package de.obvara.tools.linkednode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads linked nodes from the XML that {@link LinkedNodeSerializer} writes; the (first) top
 * level node is {@link #getNode()}.
 */
public class LinkedNodeHandler extends DefaultHandler {

	/**
	 * There is one entry per open node element. The keyword lists below are pushed and popped
	 * together with these nodes.
	 */
	private final Deque<ILinkedNode> stack = new ArrayDeque<>();

	private final Deque<List<Keyword>> keywords = new ArrayDeque<>();

	private ILinkedNode node;

	public LinkedNodeHandler() {
		super();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// With namespaces off, the local name may be empty, so the qualified name is used.
		String name = localName == null || localName.isEmpty() ? qName : localName;
		// Keyword elements have no entry on the stacks, so their end must not pop.
		if (LinkedNodeSerializer.XML_KEYWORD.equals(name)) {
			return;
		}
		if (!isNodeElement(name)) {
			return;
		}
		ILinkedNode current = stack.pop();
		List<Keyword> currentKeywords = keywords.pop();
		// Keywords are set once at the end, so each item fires one change. An empty list leaves
		// the item untouched.
		if (current instanceof ILinkedItem && !currentKeywords.isEmpty()) {
			((ILinkedItem) current).setKeywords(currentKeywords);
		}
	}

	/**
	 * The node read, null if none.
	 */
	public ILinkedNode getNode() {
		return node;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String name = localName == null || localName.isEmpty() ? qName : localName;
		if (LinkedNodeSerializer.XML_KEYWORD.equals(name)) {
			// A keyword outside any node element is ignored.
			if (!keywords.isEmpty()) {
				keywords.peek().add(new Keyword(attributes.getValue(LinkedNodeSerializer.XML_DOMAIN),
						attributes.getValue(LinkedNodeSerializer.XML_VALUE)));
			}
			return;
		}
		if (!isNodeElement(name)) {
			return;
		}
		ILinkedNode created;
		if (LinkedNodeSerializer.XML_FILE.equals(name)) {
			created = new FileLinkedItem();
		} else if (LinkedNodeSerializer.XML_FOLDER.equals(name)) {
			created = new LinkedFolder();
		} else {
			created = new LinkedItem();
		}
		String label = attributes.getValue(LinkedNodeSerializer.XML_LABEL);
		if (label != null) {
			created.setLabel(label);
		}
		String description = attributes.getValue(LinkedNodeSerializer.XML_DESCRIPTION);
		if (description != null) {
			created.setDescription(description);
		}
		String target = attributes.getValue(LinkedNodeSerializer.XML_TARGET);
		if (target != null) {
			String type = attributes.getValue(LinkedNodeSerializer.XML_TARGETTYPE);
			// Only "string" keeps the text. Any other or missing type is read as a file path.
			if (LinkedNodeSerializer.TARGETTYPE_STRING.equals(type)) {
				created.setTarget(target);
			} else {
				created.setTarget(new File(target));
			}
		}
		ILinkedNode parent = stack.peek();
		// A child of a folder joins it. A child of a non-folder is neither added nor kept, but is
		// pushed so that its end tag pops it. Only the first top-level node is kept.
		if (parent instanceof ILinkedFolder) {
			((ILinkedFolder) parent).addNode(created);
		} else if (node == null) {
			node = created;
		}
		stack.push(created);
		keywords.push(new ArrayList<Keyword>());
	}

	private boolean isNodeElement(String name) {
		return LinkedNodeSerializer.XML_FILE.equals(name) || LinkedNodeSerializer.XML_FOLDER.equals(name)
				|| LinkedNodeSerializer.XML_ITEM.equals(name);
	}
}
