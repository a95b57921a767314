/*
 * Represents one alias of a SynchedCertStoreContainerNode as a certificate tree node and passes
 * every lookup to that group together with the alias: certificate, private key, key-entry and
 * trust flags, and immutability. The group creates these nodes while synchronizing its children.
 * The certificate and the display name are fetched on first request and then kept on the node.
 * Trust and key-entry state are asked for anew on each call, so the icon and type follow the
 * group's current answers.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.security.virtualkeystore.core.IPrivateKeySupport;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * A {@link ICertStoreCertificateNode} for dynamic implementations.
 * 
 */
public class DynamicCertificateNode<A> extends BasicX509CertificateNode
		implements IPrivateKeySupport {

	private static final String ICON_CERT = "icons/certificate"; //$NON-NLS-N$

	private static final String ICON_CERT_TRUSTED = "icons/certificate_trusted"; //$NON-NLS-N$

	private static final String ICON_KEY = "icons/key"; //$NON-NLS-N$

	private static final String ICON_KEY_TRUSTED = "icons/key_trusted"; //$NON-NLS-N$

	private A alias;

	/**
	 * Stays null until the first getCertificate call; if the group answers null, the next call
	 * asks it again.
	 */
	private IX509Certificate certificate;

	private SynchedCertStoreContainerNode group;

	public DynamicCertificateNode(ICertStoreNodeProvider nodeProvider,
			SynchedCertStoreContainerNode group, A alias) {
		super(nodeProvider);
		this.group = group;
		this.alias = alias;
		// Makes the group this node's parent, because the group adds these nodes straight into its
		// list rather than through addChild.
		setParent(group);
	}

	/**
	 * Node can always contribute private key material to an export operation.
	 */
	public boolean canExportKey() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		// Two nodes match only if the inherited check holds and the alias, group and certificate
		// all compare equal; comparing certificates can trigger the first lookup on both nodes.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof DynamicCertificateNode)) {
			return false;
		}
		DynamicCertificateNode other = (DynamicCertificateNode) obj;
		if (!safeEquals(getAlias(), other.getAlias())) {
			return false;
		}
		if (!safeEquals(getGroup(), other.getGroup())) {
			return false;
		}
		if (!safeEquals(getCertificate(), other.getCertificate())) {
			return false;
		}
		return true;
	}

	/**
	 * @return Returns the alias.
	 */
	public A getAlias() {
		return alias;
	}

	@Override
	public IX509Certificate getCertificate() {
		if (certificate == null) {
			certificate = getGroup().getCertificate(getAlias());
		}
		return certificate;
	}

	public SynchedCertStoreContainerNode getGroup() {
		return group;
	}

	@Override
	public String getIconName() {
		if (isKeyEntry()) {
			return isTrusted() ? ICON_KEY_TRUSTED : ICON_KEY;
		}
		return isTrusted() ? ICON_CERT_TRUSTED : ICON_CERT;
	}

	@Override
	public String getName() {
		// The subject label is derived once from the certificate and stored through setName, so
		// later calls return the stored name.
		String name = super.getName();
		if (name == null) {
			name = CertificateTools.getSubjectLabel(getCertificate());
			setName(name);
		}
		return name;
	}

	public PrivateKey getPrivateKey(Secret password)
			throws IOException, GeneralSecurityException {
		return getGroup().getPrivateKey(getAlias(), password);

	}

	@Override
	public int getType() {
		// A key entry reports TYPE_KEY before its certificate is inspected, so a key entry holding
		// an attribute certificate still counts as a key.
		if (isKeyEntry()) {
			return TYPE_KEY;
		}
		if (getCertificate() instanceof IX509AttributeCertificate) {
			return TYPE_ATTRIBUTECERTIFICATE;
		}
		if (getCertificate() instanceof IX509PublicKeyCertificate) {
			return TYPE_KEYCERTIFICATE;
		}
		return TYPE_UNKNOWN;
	}

	@Override
	public boolean isImmutable() {
		return getGroup().isImmutable();
	}

	protected boolean isKeyEntry() {
		return getGroup().isKeyEntry(getAlias());
	}

	public boolean isTrusted() {
		return getGroup().isTrusted(getAlias());
	}

	public void setTrusted(boolean trusted) {
		// nop
	}
}
