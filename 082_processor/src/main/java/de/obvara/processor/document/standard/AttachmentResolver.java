package de.obvara.processor.document.standard;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.tag.TagTools;

import java.io.IOException;
import java.util.stream.Stream;

/**
 * Finds the base document that an attachment file (for example a detached signature
 * "contract.pdf.p7s") belongs to, among the sibling files in its directory.
 */
public class AttachmentResolver {

	/**
	 * Document types with this tag are attachments themselves and never a base document.
	 */
	public static final String TAG_ATTACHMENT = "attachment";

	private static final AttachmentResolver ACTIVE = new AttachmentResolver();

	public static AttachmentResolver get() {
		return ACTIVE;
	}

	protected AttachmentResolver() {
		super();
	}

	/**
	 * The sibling whose name starts with the local name of the attachment, preferring the one
	 * named exactly so; it must not be the attachment itself nor of an attachment type.
	 *
	 * @return The locator of the base document, or null if there is none.
	 * @throws IOException
	 *             If the directory can't be listed.
	 */
	public ILocator getBaseLocator(ILocator locator) throws IOException {
		ILocator parent = locator.getParent();
		if (parent == null) {
			return null;
		}
		String filename = locator.getTypedName().toLowerCase();
		String baseFilename = locator.getLocalName().toLowerCase();
		ILocator[] children = parent.listLocators((directory, element) -> {
			String child = element.toLowerCase();
			// Excludes the attachment itself and every sibling whose name doesn't start with the
			// attachment's local name, ignoring case.
			if (child.equals(filename) || !child.startsWith(baseFilename)) {
				return false;
			}
			String extension = FileTools.getExtension(child);
			// Siblings without an extension or of an unknown type stay candidates; only types
			// tagged attachment are excluded.
			IDocumentType documentType = extension == null ? null
					: DocumentOutlet.get().lookupDocumentTypeForExtension(extension);
			return documentType == null || !TagTools.hasTag(documentType, TAG_ATTACHMENT);
		});
		// A null listing is treated like no match.
		if (children == null) {
			return null;
		}
		// The sort only moves an exact match of the local name to the front; otherwise the first
		// listed candidate is returned.
		return Stream.of(children).sorted((o1, o2) -> {
			if (o1.getTypedName().toLowerCase().equals(baseFilename)) {
				return -1;
			}
			if (o2.getTypedName().toLowerCase().equals(baseFilename)) {
				return 1;
			}
			return 0;
		}).findFirst().orElse(null);
	}

}
