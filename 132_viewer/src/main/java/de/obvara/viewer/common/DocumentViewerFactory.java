package de.obvara.viewer.common;

import de.obvara.processor.document.common.DocumentDispatchingFactory;
import de.obvara.tools.message.IMessageBundle;

/**
 * A {@link DocumentViewerFactory} is used to create IViewer components
 * for specific documents. The underlying documents are handled by delegation to
 * the document factory. The factory capabilities are used to choose from a
 * family of available factory implementations.
 * 
 */
public class DocumentViewerFactory extends DocumentDispatchingFactory {
	/**
	 * Message bundle of this package, shared by the factory.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ID = DocumentViewerFactory.class.getName();

	/**
	 * Method name the dispatching factory uses to pick the viewer creation method.
	 */
	public static final String METHOD_VIEWER = "Viewer";

	public DocumentViewerFactory() {
		//
	}

	@Override
	protected String getMethodName() {
		return METHOD_VIEWER;
	}

}
