package de.obvara.swing.viewer.xml;

import de.obvara.swing.common.SwingTools;
import de.obvara.swing.viewer.common.Viewer;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows an XML element as a tree: one node per element (with its attributes), text and comment.
 */
public class XMLViewer extends Viewer<Element> {

	/**
	 * The longest text shown for a text node; longer text is cut.
	 */
	private static final int MAX_TEXT = 200;

	/**
	 * Set in createControl during the super constructor; an initializer here would run afterwards
	 * and overwrite it.
	 */
	private JTree tree;

	public XMLViewer(int style) {
		super(style);
	}

	/**
	 * Append the tree nodes for <code>node</code> and its descendants to <code>parent</code>.
	 */
	protected void addNode(DefaultMutableTreeNode parent, Node node) {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(
					createLabel((Element) node));
			parent.add(treeNode);
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				addNode(treeNode, children.item(i));
			}
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			// Trimming drops whitespace-only text such as indentation between elements, so that
			// text gets no node.
			String text = node.getNodeValue().trim();
			if (text.length() > 0) {
				// allowsChildren false makes the text a leaf.
				parent.add(new DefaultMutableTreeNode(shorten(text), false));
			}
			break;
		case Node.COMMENT_NODE:
			// Unlike text, a comment is always shown, even when empty after trimming ("<!---->").
			parent.add(new DefaultMutableTreeNode("<!--"
					+ shorten(node.getNodeValue().trim()) + "-->", false));
			break;
		// Attributes appear in the element label; other node types such as processing instructions
		// are not shown.
		default:
			break;
		}
	}

	public void collapseAll() {
		// Goes from the last row up so that collapsing does not shift the rows still to visit; row
		// 0, the top element (the root is hidden), stays expanded.
		for (int row = tree.getRowCount() - 1; row > 0; row--) {
			tree.collapseRow(row);
		}
	}

	@Override
	protected Component createControl(int style) {
		tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		return new JScrollPane(tree);
	}

	protected String createLabel(Element element) {
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			sb.append(' ').append(attr.getName()).append("=\"")
					.append(attr.getValue()).append('"');
		}
		sb.append('>');
		return sb.toString();
	}

	public void expandAll() {
		SwingTools.expandAll(tree);
	}

	public JTree getTree() {
		return tree;
	}

	@Override
	protected void basicUpdateView() {
		// The hidden root holds no label; a null value leaves the tree empty.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		Element value = getValue();
		if (value != null) {
			addNode(root, value);
		}
		// A new model replaces the old one, so any earlier expansion is lost.
		tree.setModel(new DefaultTreeModel(root));
		// show the first level below the root element
		if (root.getChildCount() > 0) {
			tree.expandRow(0);
		}
	}

	private String shorten(String text) {
		if (text.length() > MAX_TEXT) {
			// For 250 characters this keeps the first 200 and adds "...", 203 in all.
			return text.substring(0, MAX_TEXT) + "...";
		}
		return text;
	}

}
