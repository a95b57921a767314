package de.obvara.cloudsuite.document;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.common.ViewerTools;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Helper class to manage the viewer creation process.
 * 
 */
public class DocumentViewer {
	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Find out if the document type is supported by the current configuration
	 * and libraries.
	 * 
	 * @param document
	 *            The document to check.
	 * 
	 * @return <code>true</code> if documents of this type can be viewed.
	 */
	public static boolean isDocumentSupported(IDocument document) {
		return ViewerTools.supports(document);
	}

	/**
	 * Open the document for viewing. Large documents are only opened after
	 * the user confirms. An existing viewer for the document is activated
	 * instead of opening a new one.
	 * 
	 * @param component
	 *            The parent component for the confirmation dialog.
	 * @param document
	 *            The document we will open.
	 * 
	 * @return An IViewer instance showing the document. <code>null</code> if
	 *         the user declined to open a large document.
	 */
	public static IViewer open(Component component, IDocument document) {
		// Documents longer than 20766720 bytes need confirmation; a length equal to it opens
		// without asking.
		long maxSize = 20766720L;
		try {
			if ((document.getLocator().getLength() > maxSize)) {
				int confirm = JOptionPane.showConfirmDialog(component,
						Msg.getString("DocumentViewer.largeDocumentMessage"),
						Msg.getString("DocumentViewer.largeDocumentTitle"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (confirm != JOptionPane.YES_OPTION) {
					return null;
				}
			}
		} catch (IOException e) {
			// length unknown, open without asking
		}

		// An open viewer for the document is reused and activated rather than opening a second
		// one.
		IViewer viewer = ViewerTools.getViewer(document);
		if (viewer == null) {
			viewer = ViewerTools.open(document);
		} else if (viewer instanceof IActivateDeactivate) {
			((IActivateDeactivate) viewer).activate();
		}
		return viewer;
	}
}
