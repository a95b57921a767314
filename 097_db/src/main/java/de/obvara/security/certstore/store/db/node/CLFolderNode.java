/*
 * Presents a stored folder as a mutable container node whose children are read from the database
 * on demand rather than kept in memory. Child order lives in each item's stored index, which
 * addChild, removeChild and sort maintain. Each child node is built by the CLLeafNode factory with
 * this node set as its parent. New certificate, key and folder entities are persisted through the
 * provider's entity manager before their nodes are handed out.
 */
package de.obvara.security.certstore.store.db.node;

import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.security.certstore.node.CommonCertStoreContainerNode;
import de.obvara.security.certstore.node.ICertStoreCertificateNode;
import de.obvara.security.certstore.node.ICertStoreContainerNode;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.security.certstore.node.ICertStoreNodeFactory;
import de.obvara.security.certstore.node.IMutableCertStoreContainerNode;
import de.obvara.security.certstore.store.db.model.CLCertificate;
import de.obvara.security.certstore.store.db.model.CLFolder;
import de.obvara.security.certstore.store.db.model.CLItem;
import de.obvara.security.certstore.store.db.model.CLKey;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreCertificateEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreIDEntry;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CLFolderNode extends CommonCertStoreContainerNode implements
		IMutableCertStoreContainerNode, ICertStoreNodeFactory, ICLItemNode {

	private static final Logger Log = LoggerFactory
			.getLogger(CLFolderNode.class);

	private CLFolder folder;

	/**
	 * Obtained in the constructor through createMonitor and held for the duration of each
	 * addChild.
	 */
	private IMonitor monitor;

	public CLFolderNode(ICertStoreNodeProvider nodeProvider, CLFolder folder) {
		super(nodeProvider);
		this.folder = folder;
		createMonitor();
	}

	public void addChild(ICertStoreNode node) {
		addChild(node, -1);
	}

	public void addChild(ICertStoreNode node, int index) {
		Log.trace("Adding certificate node '" + node.getName() + "'");
		// Attach and detach bracket the change in try/finally, so the monitor is detached even
		// when the cast below fails because the node is not an ICLItemNode.
		monitor.attach();
		try {
			CLItem entry = ((ICLItemNode) node).getItem();
			getFolder().addChild(entry, index);
		} finally {
			monitor.detach();
		}
	}

	protected void basicDispose() {
		// Calls the base class's dispose directly, because this class's own dispose leads here;
		// the folder entity is removed only after that cleanup.
		super.dispose();
		getNodeProvider().getEntityManager().remove(getFolder());
	}

	protected List<CLItem> basicGetChildItems() {
		return CLItem.selectChildren(getNodeProvider().getEntityManager(),
				getFolder());
	}

	protected List<ICertStoreNode> basicGetChildren() {
		List<CLItem> entries = basicGetChildItems();
		return ListTools
				.toList(new ConversionIterator<CLItem, ICertStoreNode>(entries
						.iterator()) {

					@Override
					protected ICertStoreNode createTargetObject(CLItem sourceObject) {
						// Every child item must be a folder, certificate or key, the only types
						// create maps to a node. Setting the parent here lets getParent return
						// this node instead of building a new one from the entity.
						ICertStoreNode node = CLLeafNode.create(
								getNodeProvider(), sourceObject);
						node.setParent(CLFolderNode.this);
						return node;
					}

				});
	}

	public ICertStoreCertificateNode createCertificateNode(
			IVirtualKeyStoreEntry entry) {
		// Any ID entry is taken to be a DBKeyStoreIDEntry, and only its key reference is copied
		// into the new CLKey.
		if (entry instanceof IVirtualKeyStoreIDEntry) {
			DBKeyStoreIDEntry keyStoreEntry = (DBKeyStoreIDEntry) entry;
			CLKey keyEntry = new CLKey();
			keyEntry.setKeyRef(keyStoreEntry.getDbKeyRef());
			// The new entity is persisted but is given no parent or index here; it joins this
			// folder only when its node is passed to addChild.
			getNodeProvider().getEntityManager().persist(keyEntry);
			return (ICertStoreCertificateNode) CLLeafNode.create(
					getNodeProvider(), keyEntry);
		} else if (entry instanceof DBKeyStoreCertificateEntry) {
			DBKeyStoreCertificateEntry keyStoreEntry = (DBKeyStoreCertificateEntry) entry;
			CLCertificate certificateEntry = new CLCertificate();
			certificateEntry.setCertificate(keyStoreEntry.getDBCertificate());
			getNodeProvider().getEntityManager().persist(
					certificateEntry);
			return (ICertStoreCertificateNode) CLLeafNode.create(
					getNodeProvider(), certificateEntry);
		}
		throw new IllegalArgumentException("entry type not supported");
	}

	public IMutableCertStoreContainerNode createContainerNode() {
		// Same pattern for folders: a fresh folder entity is persisted and wrapped, and it stays
		// outside this folder until it is added.
		CLFolder folder = new CLFolder();
		getNodeProvider().getEntityManager().persist(folder);
		return (IMutableCertStoreContainerNode) CLLeafNode.create(
				getNodeProvider(), folder);
	}

	protected void createMonitor() {
		// The monitor is looked up by the class name, so every folder node requests the same
		// monitor name.
		monitor = MonitorTools.getMonitor(CLFolderNode.class.getName());
	}

	@Override
	public void dispose() {
		basicDispose();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CLFolderNode)) {
			return false;
		}
		CLFolderNode node = (CLFolderNode) obj;
		// Two nodes are equal when they wrap the same folder object or folders with the same id,
		// which matches hashCode using that id.
		return getFolder() == node.getFolder()
				|| (getFolder().getId() == node.getFolder().getId());
	}

	public CLFolder getFolder() {
		return folder;
	}

	public int getIndex(ICertStoreNode node) {
		// Reads the index stored on the child's item instead of searching the child list, so it
		// reflects the last addChild, removeChild or sort.
		return ((ICLItemNode) node).getItem().getIndex();
	}

	@Override
	public CLFolder getItem() {
		return getFolder();
	}

	@Override
	public String getName() {
		return getFolder().getName();
	}

	@Override
	public CLNodeProvider getNodeProvider() {
		return (CLNodeProvider) super.getNodeProvider();
	}

	@Override
	public ICertStoreContainerNode getParent() {
		ICertStoreContainerNode parent = super.getParent();
		// A node not built by basicGetChildren has no parent set, so one is made from the folder's
		// parent entity. The root folder has a null parent, create returns null for it, and so the
		// root reports no parent. A new node is built on each such call.
		if (parent == null) {
			parent = (ICertStoreContainerNode) CLLeafNode.create(
					getNodeProvider(), getFolder().getParent());
		}
		return parent;
	}

	@Override
	public int hashCode() {
		return getFolder().getId();
	}

	/**
	 * Closes the gap left by the removed item: with indices 0,1,2,3, removing 1 turns 2,3 into
	 * 1,2. The item is then taken out of the folder's children and detached with index -1.
	 */
	public void removeChild(ICertStoreNode node) {
		CLItem entry = ((ICLItemNode) node).getItem();
		List<CLItem> nextItems = CLItem.selectChildren(getNodeProvider()
				.getEntityManager(), getFolder(), entry.getIndex() + 1);
		for (CLItem nextItem : nextItems) {
			nextItem.setIndex(nextItem.getIndex() - 1);
		}
		getFolder().removeChild(entry);
	}

	public void setFolder(CLFolder folder) {
		this.folder = folder;
	}

	public void setName(String name) {
		getFolder().setName(name);
	}

	public int size() {
		// Counts the children with a query rather than loading them.
		return CLItem.countChildren(getNodeProvider().getEntityManager(),
				getFolder());
	}

	public void sort(Comparator<ICertStoreNode> comparator) {
		// The order is kept only through the indices written below. For example, children the
		// comparator orders as a, b, c get indices 0, 1 and 2, whatever they held before.
		List<ICertStoreNode> children = basicGetChildren();
		Collections.sort(children, comparator);

		int index = 0;
		for (ICertStoreNode child : children) {
			CLItem item = ((ICLItemNode) child).getItem();
			item.setIndex(index++);
		}
	}

}
