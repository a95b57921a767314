package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.crypto.api.ICipherParameter;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.GeneralSecurityException;

public final class RepositoryTools {

	/**
	 * A field setter used to abstract from the TransportItem subclass
	 */
	public interface IFieldSetter {
		/**
		 * Receives each exported item with that item's own locator; the three export methods pass
		 * lambdas choosing content, handle or path.
		 */
		void setValue(TransportItem item, ILocator locator);
	}

	/**
	 * Both create helpers import into the repository's root folder, so a transport item carrying a
	 * handle yields the existing item and creates nothing.
	 */
	private static RepositoryDocument createDocument(IRepository repo,
			TransportDocument transportDocument) throws IOException {
		return importDocument(repo.getRootFolder(), transportDocument);
	}

	private static RepositoryFolder createFolder(IRepository repo,
			TransportFolder transportFolder) throws IOException {
		return importFolder(repo.getRootFolder(), transportFolder);
	}

	/**
	 * Create an item from {@code transportItem} in the root folder of
	 * repository {@code repo}.
	 * 
	 * @param repo
	 * @param transportItem
	 * @return the {@link RepositoryItem} newly created in {@code repo}
	 * @throws IOException
	 */
	public static RepositoryItem createItem(IRepository repo, TransportItem transportItem) throws IOException {
		if (transportItem.isDocument()) {
			return createDocument(repo, (TransportDocument) transportItem);
		}
		if (transportItem.isFolder()) {
			return createFolder(repo, (TransportFolder) transportItem);
		}

		// Reached when an item reports being neither document nor folder; nothing is created in
		// that case.
		throw new IllegalArgumentException("unsupported transport item"); //$NON-NLS-1$
	}

	public static void encrypt(
			RepositoryItem repoItem,
			ICipherParameter oldKey,
			ICipherParameter newKey) throws GeneralSecurityException, IOException {
		if (repoItem.isDocument()) {
			repoItem.encrypt(oldKey, newKey);
		} else {
			// Children are re-keyed before the folder itself, depth first, with the same old and
			// new key pair at every level.
			for (RepositoryItem childRepoItem : ((RepositoryFolder) repoItem).getItems()) {
				encrypt(childRepoItem, oldKey, newKey);
			}
			repoItem.encrypt(oldKey, newKey);
		}
	}

	/**
	 * A folder's children are exported recursively with the same setter, so one locator field is
	 * used for the entire subtree.
	 */
	private static TransportItem exportItem(RepositoryItem repoItem, IFieldSetter setter) throws IOException {
		if (repoItem.isDocument()) {
			TransportDocument transportDoc = new TransportDocument();
			transportDoc.setName(repoItem.getMetadata().getName());
			setter.setValue(transportDoc, repoItem.getLocator());
			transportDoc.addProperties(repoItem.getProperties().getProperties());
			return transportDoc;
		}
		TransportFolder transportFolder = new TransportFolder();
		transportFolder.setName(repoItem.getMetadata().getName());
		setter.setValue(transportFolder, repoItem.getLocator());
		for (RepositoryItem childRepoItem : ((RepositoryFolder) repoItem).getItems()) {
			transportFolder.addItem(exportItem(childRepoItem, setter));
		}
		transportFolder.addProperties(repoItem.getProperties().getProperties());
		return transportFolder;
	}

	public static TransportItem exportItemContent(RepositoryItem repoItem) throws IOException {
		return exportItem(repoItem, (item, locator) -> item.setContent(locator));
	}

	public static TransportItem exportItemHandle(RepositoryItem repoItem) throws IOException {
		return exportItem(repoItem, (item, locator) -> item.setHandle(locator));
	}

	public static TransportItem exportItemReference(RepositoryItem repoItem) throws IOException {
		return exportItem(repoItem, (item, locator) -> item.setPath(locator));
	}

	private static RepositoryDocument importDocument(
		RepositoryFolder parent,
		TransportDocument transportDocument) throws IOException {
		// A handle means the document already exists: it is resolved by its path in the parent's
		// repository and returned as is, with no content copied; a missing item or a folder at
		// that path is rejected.
		ILocator locator = transportDocument.getHandle();
		if (locator != null) {
			RepositoryItem repoItem = parent.getRepository().lookupItem(locator.getPath());
			if (repoItem == null || !repoItem.isDocument()) {
				throw new IllegalArgumentException("invalid document");
			}
			return (RepositoryDocument) repoItem;
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			// Without a handle, a content locator is required to supply the bytes of the new
			// document.
			if (transportDocument.getLocator() == null) {
				throw new IllegalArgumentException("invalid document");
			}
			is = transportDocument.getLocator().getInputStream();
			String clientName = transportDocument.getName();
			RepositoryDocument repoDoc = parent.createDocument(clientName);
			// The content type is set only when provided, before the output stream is opened and
			// the content copied.
			if (transportDocument.getContentType() != null) {
				repoDoc.getMetadata().setContentType(transportDocument.getContentType());
			}
			os = repoDoc.getLocator().getOutputStream();
			StreamTools.copy(is, os);
			return repoDoc;
		} finally {
			StreamTools.close(is);
			StreamTools.close(os);
		}
	}

	private static RepositoryFolder importFolder(
		RepositoryFolder parent,
		TransportFolder transportFolder) throws IOException {
		// As for documents, a handle resolves an existing folder and the transport children are
		// not imported; without a handle a new folder is created and each child is imported into
		// it recursively.
		ILocator locator = transportFolder.getHandle();
		if (locator != null) {
			RepositoryItem repoItem = parent.getRepository().lookupItem(locator.getPath());
			if (repoItem == null || !repoItem.isFolder()) {
				throw new IllegalArgumentException("invalid document");
			}
			return (RepositoryFolder) repoItem;
		}
		RepositoryFolder repoFolder = parent.createFolder(transportFolder.getName());
		for (TransportItem childItem : transportFolder.getItems()) {
			importItem(repoFolder, childItem);
		}

		return repoFolder;
	}

	/**
	 * Import {@code transportItem} to {@code parent}.
	 * 
	 * @param parent
	 * @param transportItem
	 * @return The {@link RepositoryItem} newly created in {@code parent}.
	 * @throws IOException
	 */
	public static RepositoryItem importItem(RepositoryFolder parent, TransportItem transportItem) throws IOException {
		if (transportItem.isDocument()) {
			return importDocument(parent, (TransportDocument) transportItem);
		}
		if (transportItem.isFolder()) {
			return importFolder(parent, (TransportFolder) transportItem);
		}

		throw new IllegalArgumentException("unsupported transport item"); //$NON-NLS-1$
	}

	/**
	 * Test giving the {@code ancestor} is an ancestor of descendant.
	 * 
	 * @param ancestor
	 * @param descendant
	 * @return {@code true} if {@code ancestor} is an ancestor of
	 *         {@code descendant}, or if both are the same.
	 */
	public static boolean isAncestor(RepositoryItem ancestor, RepositoryItem descendant) {
		// Walks up the parent chain of descendant until it meets ancestor or runs out. For root
		// and /a/b the checks are b, then a, then root, which matches and yields true.
		if ((ancestor == null) || (descendant == null)) {
			return false;
		}
		if (ancestor.equals(descendant)) {
			return true;
		}
		return isAncestor(ancestor, descendant.getParent());
	}

	public static RepositoryItem resolveUri(IRepository repo, String repoUrl) throws IOException {
		URI repoUri;
		try {
			// Any parse failure, including a null string, surfaces as IOException.
			repoUri = new URI(repoUrl);
		} catch (Exception e) {
			throw new IOException("malformed URI " + repoUrl, e);
		}
		if (!"repo".equals(repoUri.getScheme())) {
			throw new IOException("unsupported scheme " + repoUri.getScheme());
		}
		if (!"main".equals(repoUri.getHost())) {
			throw new IOException("unsupported host " + repoUri.getHost());
		}
		String repoPath = repoUri.getPath();
		return repo.lookupItem(repoPath);
	}

	private RepositoryTools() {
		// a final class
	}

}
