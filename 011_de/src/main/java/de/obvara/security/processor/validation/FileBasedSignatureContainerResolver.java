package de.obvara.security.processor.validation;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.function.Predicates;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.system.SystemTools;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This {@link ISignatureContainerResolver} implementation collects external signature
 * structures for external signatures, that are loaded from files on disk.
 * <p>
 * The signature container definitions are searched for using a file system Scan
 * in the enclosing directory of the {@link IDocument} based on the structure of the
 * handled {@link ILocator} path information.
 */
public class FileBasedSignatureContainerResolver
		implements
			ISignatureContainerResolver,
			IElementConfigurable {
	/**
	 * Matches names case-insensitively. The base name must equal the document name, the suffix
	 * must be one of the configured extensions, and directories are excluded.
	 */
	private class ExtensionLocatorFilter implements ILocatorNameFilter {

		private String documentName;

		public ExtensionLocatorFilter(String documentName) {
			this.documentName = documentName.toLowerCase();
		}

		@Override
		public boolean accept(final ILocator parent, final String name) {
			String lowerCaseName = name.toLowerCase();
			String basename = PathTools.getBaseName(lowerCaseName);
			String suffix = PathTools.getExtension(lowerCaseName, null, ""); //$NON-NLS-1$
			if (!documentName.equals(basename)) {
				return false;
			}
			if (!acceptSuffix(suffix)) {
				return false;
			}
			ILocator child = parent.getChild(name);
			if (child.isDirectory()) {
				return false;
			}
			return true;
		}

		protected boolean acceptSuffix(String suffix) {
			// binarySearch needs a sorted array. getExtensions sorts its array when it first
			// builds it.
			return Arrays.binarySearch(getExtensions(), suffix) >= 0;
		}

		/**
		 * A null listing or an IOException both produce an empty result, so failure looks the same
		 * as no match.
		 */
		public List<ILocator> search(final ILocator directory) {
			try {
				final ILocator[] candidates = directory.listLocators(this);
				if (candidates != null) {
					return Arrays.asList(candidates);
				}
				return Collections.emptyList();
			} catch (IOException e) {
				return Collections.EMPTY_LIST;
			}
		}
	}

	private static final Logger Log = LoggerFactory
			.getLogger(FileBasedSignatureContainerResolver.class);

	private String documentTypeId;

	private String[] extensions;

	@Override
	public Stream<Object> collectSignatureContainers(IDocument document, IArgs args) {
		Stream externalSignatureLocators = searchContainers(
				document.getLocator());
		return externalSignatureLocators;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		setDocumentTypeId(element.attributeValue("documentType", getDocumentTypeId()));
	}

	protected String getDocumentTypeId() {
		return documentTypeId;
	}

	/**
	 * Loaded lazily from the configured document type and sorted once. Later changes to the
	 * document type id are not reflected.
	 */
	public String[] getExtensions() {
		if (extensions == null) {
			IDocumentType type = DocumentOutlet.get().lookupDocumentType(
					getDocumentTypeId());
			extensions = DocumentOutlet.get().getExtensions(type);
			Arrays.sort(extensions);
		}
		return extensions;
	}

	/**
	 * Direct lookups of the expected file names are not guaranteed to find all
	 * candidates, if the underlying file system has case sensitive file names.
	 * 
	 * @return <code>true</code> if file names are treated case sensitive.
	 */
	protected boolean isFileSystemCaseSensitive() {
		if (SystemTools.isWindows()) {
			return false;
		}
		return true;
	}

	/**
	 * Probes name.ext for both the full file name and the name without its extension. For example,
	 * "a.pdf" tries "a.pdf.<ext>" and "a.<ext>". The directory scan runs only on case-sensitive
	 * systems, and only when no direct probe matched.
	 */
	protected Stream<ILocator> searchContainers(ILocator docLocator) {
		ILocator dir = docLocator.getParent();
		if (dir == null) {
			// Without a parent directory, no sibling files can be searched.
			return Stream.empty();
		}
		String typedName = docLocator.getName();
		Stream<ILocator> candidates = searchDirect(dir, typedName);
		String baseName = PathTools.getBaseName(typedName);
		candidates = Stream.concat(candidates, searchDirect(dir, baseName));
		if (isFileSystemCaseSensitive()) {
			candidates = StreamingTools.concatIfEmpty(candidates,
					() -> Stream.concat(
							new ExtensionLocatorFilter(typedName).search(dir).stream(),
							new ExtensionLocatorFilter(baseName).search(dir).stream()));
		}
		return candidates;
	}

	protected Stream<ILocator> searchDirect(ILocator parent, String baseName) {
		// One candidate per configured extension. Only existing regular files are kept.
		return Stream.of(getExtensions())
				.map(ext -> parent.getChild(baseName + "." + ext))
				.filter(Predicates.isNotNull())
				.filter(loc -> loc.exists() && !loc.isDirectory());
	}

	/**
	 * @param documentType
	 *            The documentType to set.
	 */
	public void setDocumentTypeId(String documentType) {
		this.documentTypeId = documentType;
	}
}
