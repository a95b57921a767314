package de.obvara.viewer.platform;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.LocatorTools;

import java.awt.Desktop;
import java.io.File;

/**
 * An IViewer to be used with the processor architecture for PlatformViewer.
 * 
 */
public class PlatformViewer
		extends
		CommonDocumentProcessor<IDocument<Object>, Object, IDocument<Object>>
		implements
			IViewer<IDocument<Object>, Object, IDocument<Object>>
{

	public PlatformViewer(IFactory<PlatformViewer> factory,
			IDocument<Object> document) {
		super(factory, document);
	}

	/**
	 * Copies the document to a temporary file and opens it with the
	 * platform's default application.
	 */
	@Override
	protected void basicStart() throws Exception {
		// The inherited start logic runs before any file is created or opened.
		super.basicStart();
		File temp = LocatorTools.createTempFile(getDocument().getLocator());
		// The copy is removed only when the JVM exits, so the external application can keep
		// reading it after this method returns.
		temp.deleteOnExit();
		// Desktop.open returns once the platform application is launched and does not wait for it
		// to close, so ok() reports success right after the launch.
		Desktop.getDesktop().open(temp);
		ok();
	}

}
