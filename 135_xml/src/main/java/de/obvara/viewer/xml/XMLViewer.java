/*
 * Wraps a W3C DOM document as a document processor and displays it through a Swing XML viewer
 * component. createComponent builds that component, adds it to the parent and loads the document's
 * root element into it. getComponent, expandAll and collapseAll all use that component, so
 * createComponent must run first; until then getComponent returns null.
 */
package de.obvara.viewer.xml;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.ui.IComponentProvider;

import java.awt.BorderLayout;
import java.awt.Container;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLViewer extends
		CommonDocumentProcessor<IDocument<Document>, Document, IDocument<Document>>
		implements IViewer<IDocument<Document>, Document, IDocument<Document>>,
		IComponentProvider<Container, de.obvara.swing.viewer.xml.XMLViewer> {
	private de.obvara.swing.viewer.xml.XMLViewer swingViewer;

	public XMLViewer(IFactory<XMLViewer> factory, IDocument<Document> document) {
		super(factory, document);
	}

	public void createComponent(Container parent) {
		swingViewer = new de.obvara.swing.viewer.xml.XMLViewer(0);
		// The CENTER constraint only takes effect if the parent uses a BorderLayout.
		parent.add(swingViewer.getControl(), BorderLayout.CENTER);
		Document document = getDocument().getImpl();
		// Only the root element is handed over; the component works from it, not from the
		// Document.
		Element value = document.getDocumentElement();
		swingViewer.setValue(value);
	}

	public de.obvara.swing.viewer.xml.XMLViewer getComponent() {
		return swingViewer;
	}

	protected void expandAll() {
		getComponent().expandAll();
	}

	protected void collapseAll() {
		getComponent().collapseAll();
	}
}
