/*
 * Locates the base document that a detached signature file belongs to. It first looks in the
 * signature file's own directory for a sibling whose name starts with the signature file's local
 * name, skipping the file itself and any file whose extension maps to a document type tagged as an
 * attachment. If no sibling qualifies, it asks the user to choose a file through a named functor,
 * unless the toolkit runs silently. Every failure ends in a logged warning and a null result
 * rather than an exception.
 */
package com.rentatix.security.app.validation.document;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.stream.Stream;

public class AttachedFileTools {

	/**
	 * Logger that receives the warnings which replace failures in the lookups below.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Tag on a document type that marks files of that type as attachments, so they are never taken
	 * as the base document.
	 */
	public static final String TAG_ATTACHMENT = "attachment";

	/**
	 * Returns null only when both the directory search and the user request give nothing.
	 */
	public static ILocator getBaseLocator(ILocator locator) throws IOException {
		ILocator baseLocator = searchBaseDocument(locator);
		if (baseLocator == null) {
			baseLocator = requestLocator(locator);
		}
		return baseLocator;
	}

	/**
	 * Returns null straight away in silent mode, so a silent run never blocks on a dialog.
	 */
	private static ILocator requestLocator(ILocator file) {
		if (Toolkit.get().isSilent()) {
			return null;
		}
		ILocator directory = null;
		if (file != null) {
			// The selector is offered the signature file's directory; with no file, or a file
			// without a parent, the functor gets a null directory.
			directory = file.getParent();
		}
		Args args = Args.createNamed("directory", directory);
		try {
			// The functor result is cast unchecked, so the named functor must return an ILocator
			// or null.
			return (ILocator) FunctorTools.perform(
					"com.rentatix.application.document.processor.LoadSelectorFactory",
					args);
		} catch (FunctorException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns null for a file without a parent, for no matching sibling, and on a listing error.
	 */
	private static ILocator searchBaseDocument(ILocator file) {
		ILocator parent = file.getParent();
		if (parent == null) {
			return null;
		}
		// Names are lower-cased here and in the filter, so matching ignores case.
		String filename = file.getTypedName().toLowerCase();
		String baseFilename = file.getLocalName().toLowerCase();
		try {
			ILocator[] children = parent.listLocators((directory, element) -> {
				String child = element.toLowerCase();
				// Excludes the signature file itself, which would otherwise pass the prefix test.
				if (child.equals(filename)) {
					return false;
				}
				// With local name "a", siblings "a", "a.pdf" and "ab.txt" all pass this prefix
				// check.
				if (!child.startsWith(baseFilename)) {
					return false;
				}
				String extension = FileTools.getExtension(child)
						.toLowerCase();
				IDocumentType documentType = DocumentOutlet.get()
						.lookupDocumentTypeForExtension(extension);
				// A file whose extension has no known document type is still accepted as a
				// candidate.
				if (documentType != null
						&& TagTools.hasTag(documentType, TAG_ATTACHMENT)) {
					return false;
				}
				return true;
			});
			// prefer elements with exactly the same name
			return Stream.of(children).sorted((o1, o2) -> {
				// Moves a child whose typed name equals the local name ahead of the others;
				// Stream.sorted is stable on this ordered stream, so all other children keep their
				// listing order and findFirst takes the first of them.
				if (o1.getTypedName().toLowerCase().equals(baseFilename)) {
					return -1;
				}
				if (o2.getTypedName().toLowerCase().equals(baseFilename)) {
					return 1;
				}
				return 0;
			}).findFirst().orElse(null);
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

}
