/*
 * Base for nodes backed by one stored library item, paired with a key store entry that subclasses
 * rebuild on demand. The static create factory maps folder, certificate and key entities to their
 * node classes and is used for children, parents and new items alike. Identity, name and hash come
 * from the entity, while certificates and adapters come from the key store entry.
 */
package de.obvara.security.certstore.store.db.node;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.security.certstore.node.CertStoreNodeBase;
import de.obvara.security.certstore.node.ICertStoreCertificateNode;
import de.obvara.security.certstore.node.ICertStoreContainerNode;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.security.certstore.store.db.model.CLCertificate;
import de.obvara.security.certstore.store.db.model.CLFolder;
import de.obvara.security.certstore.store.db.model.CLItem;
import de.obvara.security.certstore.store.db.model.CLKey;
import de.obvara.security.virtualkeystore.db.DBKeyStoreEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CLLeafNode<T extends CLItem, V extends DBKeyStoreEntry> extends CertStoreNodeBase implements
		ICertStoreCertificateNode, ICLItemNode, IAdapterSupport {

	private static final Logger Log = LoggerFactory
			.getLogger(CLLeafNode.class);

	public static ICertStoreNode create(
			ICertStoreNodeProvider nodeProvider, CLItem entry) {
		// Returns null for a null item or any other item type; callers that cast the result rely
		// on the item being one of these three.
		if (entry instanceof CLFolder) {
			return new CLFolderNode(nodeProvider, (CLFolder) entry);
		}
		if (entry instanceof CLCertificate) {
			return new CLCertificateNode(nodeProvider,
					(CLCertificate) entry);
		}
		if (entry instanceof CLKey) {
			return new CLKeyNode(nodeProvider, (CLKey) entry);
		}
		return null;
	}

	private T entry;

	protected CLLeafNode(ICertStoreNodeProvider nodeProvider, T entry) {
		super(nodeProvider);
		this.entry = entry;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Base cleanup runs first, then the backing entity is removed through the provider's
		// entity manager.
		getNodeProvider().getEntityManager().remove(getEntry());
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the exact same runtime class, so a certificate node never equals a key node
		// with the same id. Two nodes that both have null entries are equal.
		if (obj == null || !this.getClass().equals(obj.getClass())) {
			return false;
		}
		@SuppressWarnings("unchecked")
		CLLeafNode<T,V> node = (CLLeafNode<T,V>) obj;
		if (getEntry() == null) {
			return node.getEntry() == null;
		}
		return getEntry() == node.getEntry()
				|| (getEntry().getId() == node.getEntry().getId());
	}

	public <A> A getAdapter(Class<A> clazz) {
		// Adapts the key store entry rather than this node, with null as the fallback.
		Object adapter = AdapterTools.getAdapter(getKeyStoreEntry(), clazz,
				null);
		return (A) adapter;
	}

	public IX509Certificate getCertificate() {
		try {
			return getKeyStoreEntry().getCertificate();
		} catch (GeneralSecurityException | IOException e) {
			// Load failures are logged and turned into null, which getIconName and getType treat
			// as the error or unknown case.
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	public T getEntry() {
		return entry;
	}

	protected ExtendedKeyUsage getExtendedKeyUsage(IX509PublicKeyCertificate certificate) {
        try {
            ASN1Primitive derKeyUsage = CertificateTools.getExtensionValue(
                    certificate, Extension.extendedKeyUsage.getId());
            // Null here means the certificate has no extended key usage extension; the catch below
            // returns null for one that can't be decoded.
            if (derKeyUsage == null) {
                return null;
            }
            return ExtendedKeyUsage.getInstance(derKeyUsage);
        } catch (IOException e1) {
            // content of extension not decodable.
            return null;
        }
    }

	@Override
	public String getId() {
		// For example, a base id "node" and entity id 7 give "node [7]".
		return super.getId() + " [" + getEntry().getId() + "]";
	}

	@Override
	public T getItem() {
		return getEntry();
	}

	protected abstract V getKeyStoreEntry();

	@Override
	public String getName() {
		return getEntry().getName();
	}

	@Override
	public CLNodeProvider getNodeProvider() {
		return (CLNodeProvider) super.getNodeProvider();
	}

	@Override
	public ICertStoreContainerNode getParent() {
		ICertStoreContainerNode parent = super.getParent();
		// When no parent has been set, a node is built from the entity's parent on each call; a
		// null entity parent yields null.
		if (parent == null) {
			parent = (ICertStoreContainerNode) create(getNodeProvider(),
					getEntry().getParent());
		}
		return parent;
	}

	@Override
	public int hashCode() {
		// The hash is the entity id, consistent with the id comparison in equals.
		return getEntry().getId();
	}

	public void setName(String name) {
		getEntry().setName(name);
	}

	protected IX509Certificate testCertificate() {
		if (getCertificate() == null) {
			return null;
		}
		return getCertificate();
	}
	
}
