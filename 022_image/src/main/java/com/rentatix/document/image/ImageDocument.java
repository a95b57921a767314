/*
 * Wraps an image container as a paged document: the constructors pass the type, a locator and the
 * container to CommonDocument, and every document reports one page unless a subclass overrides
 * getPageCount.
 */
package com.rentatix.document.image;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.model.IPagedDocument;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * Convenience base implementation of a document backed by an
 * {@link IImageContainer}, closing the container when the document is closed.
 * 
 */
public abstract class ImageDocument extends
		CommonDocument<IImageContainer> implements IPagedDocument<IImageContainer> {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Takes the document location from the container's own locator.
	 */
	protected ImageDocument(IDocumentType documentType, IImageContainer impl) {
		super(documentType, impl.getLocator(), impl);
	}

	protected ImageDocument(IDocumentType documentType, ILocator locator,
			IImageContainer impl) {
		super(documentType, locator, impl);
	}

	@Override
	protected void closeImpl() {
		super.closeImpl();
		// The inherited close logic runs first; the container is closed only after it.
		IImageContainer container = myImpl();
        try {
			container.close();
		} catch (IOException e) {
			// An I/O failure while closing is logged as a warning and not rethrown, so closing the
			// document does not fail on it.
			Log.log(Level.WARN, e.getMessage(), new Object[]{e});
		}
		
	}
	
	public int getPageCount() {
		return 1;
	}
	
	protected IImageContainer myImpl() {
		return impl;
	}

	@Override
	public void setLocator(ILocator pathSource) {
		super.setLocator(pathSource);
	}
}
