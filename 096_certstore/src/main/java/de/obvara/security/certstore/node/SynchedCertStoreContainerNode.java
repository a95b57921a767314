package de.obvara.security.certstore.node;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class for certificate and attribute certificate trees.
 * 
 * A subclass needs to provide an iterator for alias and the mechanisms to
 * access the UserCertificate or the private key for a given alias.
 * 
 * In principle content nodes of a certificate store are immutable and are only
 * modified indirectly by operations on their parents. For reasons of pragmatism
 * a decision has been made to support modification of the content of these nodes
 * to add child nodes of the "same type". Ie. content certificate and key nodes
 * can be added to certificate and key stores. This does not compromise the
 * "Immutable" semantics of these stores as all of these operations have an
 * original operation to cloe a new instance of a certificate store.
 * 
 */
public abstract class SynchedCertStoreContainerNode<A>
		extends CommonCertStoreContainerNode {

	private static final Logger Log = LoggerFactory
			.getLogger(SynchedCertStoreContainerNode.class);

	/**
	 * Cache of child nodes, reconciled with the store's aliases on each access.
	 */
	private final List<ICertStoreNode> children = new ArrayList<>();

	/**
	 * Create a new {@link SynchedCertStoreContainerNode} for
	 * <code>nodeProvider</code>.
	 * 
	 * @param nodeProvider
	 */
	protected SynchedCertStoreContainerNode(ICertStoreNodeProvider nodeProvider) {
		// customizeNode runs inside the constructor, before subclass fields are set; overrides
		// must not depend on them.
		super(nodeProvider, true);
		customizeNode();
	}

	protected abstract Iterator<A> aliases();

	/**
	 * Make sure the child nodes are updated from the currently stored
	 * certificates.
	 */
	@Override
	protected List<ICertStoreNode> basicGetChildren() {
		// Each access rereads all aliases from the store, so child lookups cost a full alias scan.
		synchChildren(children);
		return children;
	}

	protected void customizeNode() {
	}

	protected abstract IX509Certificate getCertificate(A alias);

	protected abstract PrivateKey getPrivateKey(A alias, Secret password)
			throws IOException, GeneralSecurityException;

	protected abstract boolean isKeyEntry(A alias);

	protected abstract boolean isTrusted(A alias);

	/**
	 * Update all children on next refresh.
	 */
	@Override
	public void refresh() {
		// Clearing drops cached nodes with their certificates and names; the next access rebuilds
		// them from aliases.
		children.clear();
		super.refresh();
	}

	/**
	 * Assumes every entry in children is a DynamicCertificateNode; any other node causes a
	 * ClassCastException. Duplicate aliases from aliases() produce one node.
	 */
	protected void synchChildren(List<ICertStoreNode> children) {
		// update certificates
		// store all aliases for caching
		Set<A> currentAliases = new HashSet<A>(ListTools.toList(aliases()));
		Set<A> storedAliases = new HashSet<A>();
		// remove old certificates no longer available
		Iterator<ICertStoreNode> i = children.iterator();
		while (i.hasNext()) {
			DynamicCertificateNode<A> child = (DynamicCertificateNode<A>) i
					.next();
			A alias = child.getAlias();
			// Removes nodes whose alias has vanished while existing nodes keep their cached
			// certificate and name.
			if (!currentAliases.contains(alias)) {
				i.remove();
			} else {
				storedAliases.add(alias);
			}
		}
		// add new certificates
		for (A alias : currentAliases) {
			// New nodes are appended in HashSet order, so order among added nodes is unspecified.
			if (!storedAliases.contains(alias)) {
				DynamicCertificateNode<A> child = new DynamicCertificateNode<A>(
						getNodeProvider(), this, alias);
				children.add(child);
			}
		}
	}
}
