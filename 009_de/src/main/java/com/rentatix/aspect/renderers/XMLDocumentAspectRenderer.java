/*
 * Shows a DOM node tree in the inherited tree viewer, listing each node's attributes before its
 * child nodes and labelling rows by node name plus a trimmed single-line text value. The
 * constructor installs the content and label providers before any component exists, and
 * createComponent adds the double-click listener once the base class has built the tree. A
 * double-click, or the menu action that customizeMenu adds, takes the node value of the first
 * selected node and passes it to openText. openText wraps that value as a text document, hands it
 * to a viewer functor named by a class-name string, and releases the document afterwards.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLDocumentAspectRenderer extends TreeAspectRenderer {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	public XMLDocumentAspectRenderer() {
		// Every method except inputChanged and dispose accepts only DOM Node objects and throws
		// AssertionError for any other input; an Attr is always treated as a leaf.
		this.viewContentProvider = new ITreeContentProvider() {
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// do nothing
			}
			
			@Override
			public void dispose() {
				// do nothing
			}
			
			@Override
			public boolean hasChildren(Object data) {
				if (!(data instanceof Node)) {
					throw new AssertionError("can't handle " + data + "#" + data.getClass().getName());
				}
				Node node = (Node)data;
				if (node instanceof Attr) {
					return false;
				}
				// An element with attributes but no child nodes still expands, because getChildren
				// lists attributes too; DOM returns null from getAttributes for non-element nodes,
				// hence the null check.
				return node.hasChildNodes() || (node.getAttributes() != null && node.getAttributes().getLength() > 0);
			}
			
			@Override
			public Object getParent(Object data) {
				if (!(data instanceof Node)) {
					throw new AssertionError("can't handle " + data + "#" + data.getClass().getName());
				}
				Node node = (Node)data;
				return node.getParentNode();
			}
			
			@Override
			public Object[] getElements(Object data) {
				// The viewer input itself gets no row; its attributes and children become the
				// top-level rows, so a Document input shows its document element at the top.
				return getChildren(data);
			}
			
			@Override
			public Object[] getChildren(Object data) {
				if (!(data instanceof Node)) {
					throw new AssertionError("can't handle " + data + "#" + data.getClass().getName());
				}
				Node node = (Node)data;

				if (node instanceof Attr) {
					return new Object[0];
				}
				
				List<Object> children = new ArrayList<>();
				
				NamedNodeMap attributes = node.getAttributes();
				if (attributes != null) {
					// Attributes come first, in NamedNodeMap order, then child nodes in document
					// order; for example, <a x="1"><b/></a> yields [x, b].
					for (int ii = 0; ii < attributes.getLength(); ii++) {
						children.add(attributes.item(ii));
					}
				}
				
				node = node.getFirstChild();
				while (node != null) {
					children.add(node);
					node = node.getNextSibling();
				}
				
				return children.toArray();
			}
		};
		
		this.viewLabelProvider = new LabelProvider() {
			public String getText(Object element) {
				String text;
				Node node = (Node)element;
				text = node.getNodeName();
				// getTextContent joins all descendant text, so an element's label shows its nested
				// text; blank or multi-line values are left off, so <b> hi </b> is labelled "b :
				// hi".
				String value = StringTools.trimRight(StringTools.trimLeft(node.getTextContent()));
				if (!StringTools.isEmpty(value) && !value.contains("\r") && !value.contains("\n")) {
					text += " : " + value;
				}
				return text;
			}

			@Override
			public Image getImage(Object element) {
				// Attributes get the green ball icon and every other node type gets the blue
				// square; the image is loaded for the display of the inherited tree.
				if (((Node)element).getNodeType() == Node.ATTRIBUTE_NODE) {
					return SWTTools.getImage("icons/bullet_ball_green.ico", XMLDocumentAspectRenderer.class, XMLDocumentAspectRenderer.class.getClassLoader(), EnumIconSize.SMALL, tree.getDisplay(), true);
				}
				return  SWTTools.getImage("icons/bullet_square_blue.ico", XMLDocumentAspectRenderer.class, XMLDocumentAspectRenderer.class.getClassLoader(), EnumIconSize.SMALL, tree.getDisplay(), true);
			}
		};
	}
	
	@Override
	public void createComponent(IComponent component) {
		super.createComponent(component);
		// Registered after super.createComponent, which must already have created tree; DOM gives
		// elements a null node value, so only nodes with a non-empty value open anything.
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Object selection = getSelection();
				if (selection != null) {
					String value = ((Node)selection).getNodeValue();
					if (!StringTools.isEmpty(value)) {
						openText(value);
					}
				}
			}
		});
	}
	
	public void customizeMenu(Menu menu) {
		Object selection = getSelection();
		if (selection != null) {
			// The value is read when the menu is built, so the action opens that node's value even
			// if the selection changes before the item is chosen.
			final String value = ((Node)selection).getNodeValue();
			if (!StringTools.isEmpty(value)) {
				SWTStageTools.createMenuItem(
						menu,
						new Action() {
							@Override
							public String getLabel() {
								return Msg.getString("XMLDocumentAspectRenderer.action.open.label");
							}
							
							@Override
							public Object perform(IFunctorCall data) throws FunctorException {
								openText(value);
								return null;
							}
						});
			}
		}
	}
	
	protected Object getSelection() {
		// Only the first element of a multiple selection is used; an empty selection yields null,
		// which both callers check.
		IStructuredSelection structuredSelection = (IStructuredSelection) treeViewer.getSelection();
		return structuredSelection.getFirstElement();
	}
	
	protected void openText(String text) {
		// The document is released in finally whether creation or viewing succeeded, and any
		// exception is dropped without a message, so the tree stays usable.
		StringLocator locator = new StringLocator(text, "Text", "txt");
		IDocument document = null;
		try {
			document = DocumentTools.createFromLocator(locator, Args.create());
		
			Args args = Args.create();
			args.put("document", document);
			FunctorTools.perform(
					"com.rentatix.trusted.viewer.TrustedViewerFactory", 
					args);
		} catch (Exception e) {
			// ignore
		} finally {
			if (document != null) {
				document.release(null);
			}
		}
	}
}
