/*
 * Presents every registered provider's top-level nodes as the children of one library root. The
 * child list is gathered lazily from the library's providers and cached until a mutation or
 * refresh clears it. Each gathered node is re-parented to this root. Add, remove and sort calls
 * are forwarded to the first child that is mutable, and the cache is then dropped so the next read
 * collects again.
 */
package de.obvara.security.certstore.library.core;

import de.obvara.security.certstore.node.CommonCertStoreContainerNode;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.security.certstore.node.IMutableCertStoreContainerNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateLibraryNode extends CommonCertStoreContainerNode
		implements IMutableCertStoreContainerNode {

	private static final Logger Log = LoggerFactory
			.getLogger(CertificateLibraryNode.class);

	private final ICertificateLibrary certificateLibrary;

	private List<ICertStoreNode> children;

	/**
	 * Passes null as node provider, so getNodeProvider on the library root returns null.
	 */
	protected CertificateLibraryNode(ICertificateLibrary certificateLibrary) {
		super(null);
		this.certificateLibrary = certificateLibrary;
	}

	@Override
	public void addChild(ICertStoreNode node) {
		// Clearing the cache after the delegate changes makes the next read reflect the change;
		// without it the stale list would stay.
		getCustomCertStoreContainerNode().addChild(node);
		basicRefresh();
	}

	@Override
	public void addChild(ICertStoreNode node, int index) {
		getCustomCertStoreContainerNode().addChild(node, index);
		basicRefresh();
	}

	@Override
	protected synchronized List<ICertStoreNode> basicGetChildren() {
		if (children == null) {
			children = collectNodes();
		}
		return children;
	}

	protected void basicRefresh() {
		children = null;
	}

	/**
	 * Provider order sets child order. For example, with only the root-certificate provider
	 * registered, the result holds the single RootCertificateContainerNode from that provider's
	 * container.
	 */
	protected List<ICertStoreNode> collectNodes() {
		List<ICertStoreNode> result = new ArrayList<>();
		for (ICertStoreNodeProvider provider : getCertificateLibrary()
				.getCertStoreNodeProviders()) {
			List<ICertStoreNode> nodes = provider.getCertStoreNode()
					.getChildren();
			for (ICertStoreNode node : nodes) {
				// Re-parenting makes paths, getRoot and inherited immutability resolve through
				// this library root rather than the provider's own container.
				node.setParent(this);
				result.add(node);
			}
		}
		return result;
	}

	public ICertificateLibrary getCertificateLibrary() {
		return certificateLibrary;
	}

	/**
	 * Throws IllegalStateException when no gathered child is mutable, so every mutation fails on a
	 * library that has no such contributor.
	 */
	public IMutableCertStoreContainerNode getCustomCertStoreContainerNode() {
		for (ICertStoreNode node : basicGetChildren()) {
			if (node instanceof IMutableCertStoreContainerNode) {
				return (IMutableCertStoreContainerNode) node;
			}
		}
		throw new IllegalStateException("no custom container");
	}

	@Override
	public void refresh() {
		// The cache is cleared first so that super.refresh, which reads the children, collects
		// them again before refreshing each one.
		basicRefresh();
		super.refresh();
	}

	@Override
	public void removeChild(ICertStoreNode node) {
		getCustomCertStoreContainerNode().removeChild(node);
		basicRefresh();
	}

	@Override
	public void sort(Comparator<ICertStoreNode> comparator) {
		getCustomCertStoreContainerNode().sort(comparator);
		basicRefresh();
	}

}
