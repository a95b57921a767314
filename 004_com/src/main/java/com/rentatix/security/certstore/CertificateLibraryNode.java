/*
 * Presents the certificate nodes of every provider registered with the active certificate library
 * as one merged container, while sending all edits and node creation to the environment's custom
 * library. The merged children are cached after the first read. Each mutation and each refresh
 * clears the cache, so the next read collects from the providers again and picks up the change.
 */
package com.rentatix.security.certstore;

import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CertificateLibraryNode extends CommonCertificateContainerNode
		implements IMutableCertificateContainerNode, ICertificateNodeFactory {

	/**
	 * Cached merged child list; null means collectNodes rebuilds it on the next read.
	 */
	private List<ICertificateNode> children;

	@Override
	public void addChild(ICertificateNode child) {
		getCustomLibrary().addChild(child);
		basicRefresh();
	}

	@Override
	public void addChild(ICertificateNode child, int pos) {
		getCustomLibrary().addChild(child, pos);
		basicRefresh();
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		if (children == null) {
			children = collectNodes();
		}
		return children;
	}

	protected void basicRefresh() {
		children = null;
	}

	/**
	 * Nodes appear in provider order, then in each provider's own node order, and every collected
	 * node has its parent set to this node.
	 */
	protected List<ICertificateNode> collectNodes() {
		List<ICertificateNode> nodes = new ArrayList<ICertificateNode>();
		List<ICertificateNodeProvider> providers = CertificateLibrary.get()
				.getCertificateNodeProviders();
		for (ICertificateNodeProvider certificateNodeProvider : providers) {
			List<ICertificateNode> providerNodes = certificateNodeProvider
					.getCertificateNodes();
			for (ICertificateNode providerNode : providerNodes) {
				providerNode.setParent(this);
				nodes.add(providerNode);
			}
		}
		return nodes;
	}

	@Override
	public IMutableCertificateContainerNode createContainerNode() {
		// Node creation goes through the factory adapted from the custom library, so new nodes
		// match where edits are stored.
		return CertificateNodeFactory.get(getCustomLibrary())
				.createContainerNode();
	}

	@Override
	public IX509CertificateNode createEntryNode(IVirtualKeyStoreEntry entry) {
		return CertificateNodeFactory.get(getCustomLibrary()).createEntryNode(
				entry);
	}

	protected IMutableCertificateContainerNode getCustomLibrary() {
		return CertificateStoreEnvironment.get().getCustomLibrary();
	}

	@Override
	public void refresh() {
		basicRefresh();
		super.refresh();
	}

	@Override
	public void removeChild(ICertificateNode child) {
		getCustomLibrary().removeChild(child);
		basicRefresh();
	}

	@Override
	public void sort(Comparator<ICertificateNode> comparator) {
		getCustomLibrary().sort(comparator);
		basicRefresh();
	}

}
