/*
 * Opens the document version covered by a signature entry. The entry's signed-document locator is
 * loaded into a document, which is then shown in the trusted viewer or, failing that, in the stock
 * document viewer. Failures in locating or loading yield a null result instead of an error; a
 * failure of the stock viewer is raised.
 */
package com.rentatix.security.app.validation;

import com.rentatix.application.document.processor.DocumentViewerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

public class ShowSignedVersionAction extends ValidationStateAction {
	public static final String ID = "ShowSignedVersionAction";

	private static final ILogger Log = PACKAGE.Log;

	public ShowSignedVersionAction(Object context) {
		super(ID, context);
		setLabel(Msg.getMessage("ShowSignedVersionAction.label")); //$NON-NLS-$
	}

	/**
	 * Returns null when there is no state or when extracting the signed document throws
	 * IOException, which is logged as a warning.
	 */
	protected ILocator getLocator(IFunctorCall call) {
		IVSSignatureContainerEntry state = (IVSSignatureContainerEntry) getState(call);
		if (state != null) {
			ISignatureContainerEntry entry = state.getEntry();
			try {
				return entry.getSignedDocument();
			} catch (IOException e) {
				Log.log(Level.WARN, "error extracting signed document version", e); //$NON-NLS-1$
			}
		}
		return null;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		ILocator locator = getLocator(call);

		Args args = Args.create();
		args.put("locator", locator); //$NON-NLS-1$
		args.put("locatorRecentContext", getClass().getName()); //$NON-NLS-1$

		IDocument document = null;
		try {
			// Any loader failure is swallowed, so the caller sees the same null result as for a
			// missing locator.
			document = (IDocument) FunctorTools.perform(
					"com.rentatix.application.document.processor.DocumentLoaderFactory", args); //$NON-NLS-1$
		} catch (Exception e1) {
			// do nothing
		}

		if (null == document) {
			return null;
		}
		try {
			document.removeAttribute(LocatorUsage.ATTR_LOCATORRECENTCONTEXT);

			Args viewerArgs = Args.create();
			viewerArgs.put("document", document); //$NON-NLS-1$

			IProcessor documentViewer = null;
			try {
				// try the TrustedViewer
				documentViewer = (IProcessor) FunctorTools.launch(
						"com.rentatix.trusted.viewer.TrustedViewerFactory", viewerArgs); //$NON-NLS-1$
			} catch (Exception e) {
				// do nothing
			}
			// Falls back when the trusted viewer could not be launched or produced no result.
			if (null == documentViewer || documentViewer.getResult() == null) {
				// try the stock DocumentViewerFactory
				try {
					documentViewer = (IProcessor) FunctorTools.launch(DocumentViewerFactory.ID,
							viewerArgs);
				} catch (Exception e) {
					// The fallback's failure is wrapped as FunctorExecutionException and ends the
					// action.
					throw new FunctorExecutionException(e);
				}
			}
			return document;
		} finally {
			document.release(document);
		}
	}

}
