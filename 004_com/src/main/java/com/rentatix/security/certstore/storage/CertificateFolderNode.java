package com.rentatix.security.certstore.storage;

import com.rentatix.security.certstore.CertificateNode;
import com.rentatix.security.certstore.ICertificateNodeFactory;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;
import com.rentatix.security.certstore.IX509CertificateNode;
import com.rentatix.security.certstore.MutableCertificateContainerNode;

import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;

/**
 * A folder of the user's certificate library: it holds folders and the nodes of virtual key store
 * entries, and creates both for its children.
 */
public class CertificateFolderNode extends MutableCertificateContainerNode implements
		ICertificateNodeFactory {

	public CertificateFolderNode() {
		super();
	}

	@Override
	public IMutableCertificateContainerNode createContainerNode() {
		// Child folders are of the same type, so they can in turn create folders and entries.
		return new CertificateFolderNode();
	}

	@Override
	public IX509CertificateNode createEntryNode(IVirtualKeyStoreEntry virtualEntry) {
		// Only the alias links the node to its key store entry. No name is set here.
		CertificateNode node = new CertificateNode();
		node.setAlias(virtualEntry.getAlias());
		return node;
	}
}
