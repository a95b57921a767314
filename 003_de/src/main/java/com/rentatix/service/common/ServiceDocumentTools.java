package com.rentatix.service.common;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.authenticate.NullPasswordProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class ServiceDocumentTools {

	/**
	 * Open the document described in the request argument "document".
	 * <p>
	 * The document is acquired, that is the document manager holding the
	 * document is prepared to do multiple open calls over this document.
	 * <p>
	 * In addition, if the provided document reference is a file name, the
	 * document is loaded automatically and the reference changed to the
	 * concrete document instance.
	 * 
	 * @param request
	 * @throws ServiceException
	 */
	static public void applyDocumentDeclarationAcquire(IServiceRequest request) throws ServiceException {
		// get the document from the argument list
		IArgs args = request.getArgs();
		// A missing "document" argument reaches the locator branch as null; no document is loaded
		// unless a locator is created from it.
		Object documentRef = args.get("document");
		// if we have "document", check if a IDocument or a locatable is given
		if (documentRef instanceof IDocument) {
			((IDocument) documentRef).acquire();
		} else {
			ILocator locator;
			try {
				// Strings or other locatable values become file locators; a null locator leaves
				// the argument unchanged.
				locator = LocatorTools.createLocator(documentRef, new FileLocatorFactory(), null);
				if (locator != null) {
					try {
						IArgs loaderArgs = Args.create();
						// Documents load with a null password provider, so no password is ever
						// supplied for them.
						loaderArgs.put("passwordProvider", new NullPasswordProvider());
						// The reference is replaced by the loaded document, so the later release
						// finds an IDocument and frees it.
						args.put("document", DocumentTools.createFromLocator(locator, loaderArgs));
					} catch (IOException e) {
						throw new ServiceException(e);
					}
				}
			} catch (IOException e) {
				throw new ServiceException("error creating document locator", e);
			}
		}
	}

	/**
	 * Release a document previously opened by
	 * {@link #applyDocumentDeclarationAcquire(IServiceRequest)}.
	 * 
	 * @param request
	 */
	static public void applyDocumentDeclarationRelease(IServiceRequest request) {
		IArgs args = request.getArgs();
		Object documentRef = args.get("document");
		// Only IDocument values are released; if acquisition never replaced a file reference,
		// nothing is released.
		if (documentRef instanceof IDocument) {
			((IDocument) documentRef).release(null);
		}
	}
}
