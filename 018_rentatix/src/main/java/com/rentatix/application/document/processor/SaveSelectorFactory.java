/*
 * Builds a SaveSelector for a document: it picks the target locator from the arguments or from the
 * document, replaces it with a transient one for save-as, then walks a chain of sources for a
 * start directory and stops at the first one that yields a locator. The selector receives the
 * locator, the application context argument and the directory. The directory stays null when no
 * source yields one.
 */
package com.rentatix.application.document.processor;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.application.model.ApplicationTools;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * {@link SaveSelectorFactory} creates a {@link SaveSelector} for a document,
 * preset with the target {@link ILocator} and a directory to start the search
 * in.
 * 
 */
public class SaveSelectorFactory extends CommonDocumentProcessorFactory {

	static public final String ID = "com.rentatix.application.document.processor.SaveSelectorFactory";

	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		SaveSelector instance = new SaveSelector(this, document);

		// Falls back to the document's own locator when no "locator" argument is given.
		ILocator locator = ArgTools.getLocator(args, "locator",
				document.getLocator(), DocumentLocatorFactory.get());
		String type = locator.getType();

		boolean saveAs = ArgTools.getBool(args, "saveAs", false);
		// For save-as, only the local name and type survive in a new TransientLocator, so the
		// selector no longer targets the document's current location.
		if (saveAs) {
			String name = locator.getLocalName();
			locator = new TransientLocator(name, type);
		}
		instance.setLocator(locator);

		String context = ArgTools
				.getString(args, "locatorApplicationContext", null);
		instance.setApplicationContext(context);

		// An explicit "directory" argument skips the whole search below.
		ILocator dir = ArgTools.getLocator(args, "directory", null,
				ApplicationLocatorFactory.get());
		if (dir == null) {
			String path = null;
			// look for a context specific setting
			if (context != null) {
				// Each context lookup tries the last "save" locator first and then the last "any"
				// locator.
				path = LocatorUsage.get().getLastLocator("save", context);
				if (path == null) {
					path = LocatorUsage.get().getLastLocator("any", context);
				}
			}
			// a parameterized extension might specify another context
			if (path == null) {
				// The "extension" argument is mapped to a document type whose id serves as a
				// second context.
				String extension = ArgTools.getString(args, "extension", null);
				if (extension != null) {
					IDocumentType documentType = DocumentTools
							.getDocumentTypeForExtension(extension);
					if (documentType != null) {
						String documentTypeContext = documentType.getId();
						path = LocatorUsage.get().getLastLocator("save",
								documentTypeContext);
						if (path == null) {
							path = LocatorUsage.get().getLastLocator("any",
									documentTypeContext);
						}
					}
				}
			}
			if (path != null) {
				// A path that cannot be turned into a locator leaves dir null, so the next
				// fallback is tried.
				try {
					dir = ApplicationLocatorFactory.get().createLocator(path);
				} catch (IOException e) {
				}
			}
			// fallback: specificly supplied fallback locator
			if (dir == null) {
				dir = ArgTools.getLocator(args, "fallbackDirectory",
						null, ApplicationLocatorFactory.get());
			}
			// fallback: last locator for viewer
			if (dir == null) {
				IProcessor applicationSubject = ApplicationTools
						.getApplicationSubject();
				if (applicationSubject != null) {
					// This reassignment of context comes after setApplicationContext, so the
					// selector keeps the value from the arguments.
					context = applicationSubject.getFactory().getId();
					path = LocatorUsage.get().getLastLocator("save", context);
					if (path == null) {
						path = LocatorUsage.get().getLastLocator("any", context);
					}
				}
				if (path != null) {
					try {
						dir = ApplicationLocatorFactory.get().createLocator(
								path);
					} catch (IOException e) {
					}
				}
			}
			// fallback: last locator for current document type
			if (dir == null) {
				// The document's own type id is the context at this step.
				IDocumentType documentType = document.getType();
				context = documentType.getId();
				path = LocatorUsage.get().getLastLocator("save", context);
				if (path == null) {
					path = LocatorUsage.get().getLastLocator("any", context);
				}
				if (path != null) {
					try {
						dir = ApplicationLocatorFactory.get().createLocator(
								path);
					} catch (IOException e) {
					}
				}
			}
			// fallback: default last save locator
			if (dir == null) {
				// The last stage asks for the last save locator without any context.
				path = LocatorUsage.get().getLastLocator("save");
				if (path != null) {
					try {
						dir = ApplicationLocatorFactory.get().createLocator(
								path);
					} catch (IOException e) {
					}
				}
			}
		}
		// dir can still be null here when every source came up empty.
		instance.setSearchLocator(dir);
		return instance;
	}

}
