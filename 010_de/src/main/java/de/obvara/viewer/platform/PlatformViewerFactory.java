/*
 * Decides whether a document can be opened by the platform viewer and builds one. The document's
 * full locator name is matched against a regular expression that configuration may replace, and a
 * null pattern accepts every name.
 */
package de.obvara.viewer.platform;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.reflect.ObjectCreationException;

public class PlatformViewerFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PlatformViewerFactory.class.getName();

	/**
	 * String.matches needs the whole name to match, so "docs/report.pdf" passes but
	 * "report.pdf.bak" does not.
	 */
	private String acceptPattern = ".*\\.txt|.*\\.xml|.*\\.pdf"; //$NON-NLS-1$

	public boolean accept(String fileName) {
		if (getAcceptPattern() == null) {
			return true;
		}
		return fileName.matches(getAcceptPattern());
	}

	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs properties) throws ObjectCreationException {
		// transient documents have no file to hand to the platform
		if (document.getLocator() instanceof TransientLocator) {
			return null;
		}
		// Returning null means this factory offers no viewer for the document.
		if (!accept(document.getLocator().getFullName())) {
			return null;
		}
		return new PlatformViewer(this, document);
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		// The current pattern is passed as the fallback value for the "acceptPattern" attribute.
		setAcceptPattern(config.attributeValue("acceptPattern", //$NON-NLS-1$
				getAcceptPattern()));
	}

	public String getAcceptPattern() {
		return acceptPattern;
	}

	public void setAcceptPattern(String acceptPattern) {
		this.acceptPattern = acceptPattern;
	}

}
