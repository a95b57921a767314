/*
 * Finds signature container files lying in the same directory as a document. The parent is probed
 * for names built from the document's full name and from its base name, each combined with every
 * extension registered for the configured document type. On case-sensitive file systems, if those
 * probes find nothing, it falls back to listing the directory and matching names
 * case-insensitively. The extension list is looked up once and cached in sorted order, which the
 * binary search in the filter depends on.
 */
package com.rentatix.security.document.validation;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.function.Predicates;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class FileBasedSignatureContainerResolver implements
		ISignatureContainerResolver, IElementConfigurable {

	private static final ILogger Log = PACKAGE.Log;

	private String documentTypeId;

	/**
	 * Filled lazily and sorted; setting a new document type id afterwards does not clear it.
	 */
	private String[] extensions;

	private class ExtensionLocatorFilter implements ILocatorNameFilter {

		private String documentName;

		public ExtensionLocatorFilter(String documentName) {
			// Lowercased once, so accept can compare it against lowercased candidate names.
			this.documentName = documentName.toLowerCase();
		}

		public boolean accept(ILocator<?> parent, String name) {
			String lower = name.toLowerCase();
			String bn = FileTools.getBaseName(lower);
			// Base name and extension both come from the lowercased name, so case in the directory
			// listing does not affect the match.
			String ext = FileTools.getExtension(lower, null, "");
			if (!documentName.equals(bn)) {
				return false;
			}
			if (!acceptSuffix(ext)) {
				return false;
			}
			// Entries that match by name and extension but are directories are rejected.
			if (parent.getChild(name).isDirectory()) {
				return false;
			}

			return true;
		}

		protected boolean acceptSuffix(String extension) {
			// binarySearch needs a sorted array, which getExtensions guarantees.
			return Arrays.binarySearch(getExtensions(), extension) >= 0;
		}

		public List<? extends ILocator<?>> search(ILocator<?> locator) {

			try {
				ILocator<?>[] locators = locator.listLocators(this);
				if (locators != null) {
					return Arrays.asList(locators);
				}
				return Collections.emptyList();
			} catch (IOException e) {
				return Collections.EMPTY_LIST;
			}
		}

	}

	public Stream<Object> collectSignatureContainers(
			IDocument<?> forDocument, IArgs args) {
		// The raw cast widens the locator stream to the Stream<Object> the interface requires.
		return (Stream) searchContainers(forDocument.getLocator());
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		// The current id is kept when the attribute is absent.
		setDocumentTypeId(config.attributeValue("documentType",
				getDocumentTypeId()));
	}

	protected String getDocumentTypeId() {
		return documentTypeId;
	}

	public String[] getExtensions() {
		if (extensions == null) {
			IDocumentType type = DocumentOutlet.get().lookupDocumentType(
					getDocumentTypeId());
			extensions = DocumentOutlet.get().getExtensions(type);
			// Sorting in place lets acceptSuffix binary-search the cached array.
			Arrays.sort(extensions);
		}
		return extensions;
	}

	protected boolean isFileSystemCaseSensitive() {
		return !SystemTools.isWindows();
	}

	protected Stream<ILocator<File>> searchContainers(
			ILocator<?> locator) {

		ILocator<File> actloc = (ILocator) locator;
		ILocator<File> parent = actloc.getParent();
		// A document without a parent directory has no siblings to search.
		if (parent == null) {
			return Stream.empty();
		}
		String typedName = actloc.getTypedName();
		Stream<ILocator<File>> result = searchDirect(parent, typedName);
		String baseName = FileTools.getBaseName(typedName);
		// Two name variants are probed: for "doc.pdf" and extension "p7s", the first is
		// "doc.pdf.p7s", then the base name gets each extension too.
		result = Stream.concat(result, searchDirect(parent, baseName));

		// The directory is listed only when the direct probes found nothing, so the costlier
		// case-insensitive scan is a fallback.
		if (isFileSystemCaseSensitive()) {
			// try all possible extensions only in case sensitive fs (Linux,
			// Mac)
			result = StreamingTools.concatIfEmpty(result,
					() -> {
						return (Stream) Stream.concat(
								new ExtensionLocatorFilter(typedName).search(
										parent).stream(),
								new ExtensionLocatorFilter(baseName).search(
										parent).stream());
					});
		}

		return result;
	}

	protected Stream<ILocator<File>> searchDirect(ILocator<File> locator, String name) {
		return Stream.of(getExtensions()).map(ext -> {
			return locator.getChild(name + "." + ext);
		}).filter(Predicates.isNotNull()).filter(l -> {
			return l.exists() && !l.isDirectory();
		});
	}

	public void setDocumentTypeId(String documentTypeId) {
		this.documentTypeId = documentTypeId;
	}

}
