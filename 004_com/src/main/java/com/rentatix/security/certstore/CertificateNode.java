package com.rentatix.security.certstore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.valueholder.IValueHolder;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * A certificate node for an entry in an {@link IVirtualKeyStore}, identified
 * by its alias.
 */
public class CertificateNode extends CertificateNodeBase implements IX509CertificateNode, IAdapterSupport {

	/**
	 * The alias in the managed virtual keystore under which the certificate is stored
	 */
	private String alias;

	/**
	 * to get to the virtual key store containing my certificates
	 */
	private IValueHolder<IVirtualKeyStore> virtualKeyStoreHolder;
	
	/**
	 * Builds the detail control for this entry.
	 */
	@Override
	public ICertificateControl createControl(Composite parent,
			IShellProvider shellProvider) {
		return new VirtualCertificateControl(parent, this, shellProvider);
	}

	/**
	 * Disposes the keystore entry, then detaches from a mutable parent through the base class;
	 * getEntry() returning null would throw here.
	 */
	@Override
	public void dispose() {
		// dispose my entry
		if (getEntry() instanceof IDisposable) {
			((IDisposable) getEntry()).dispose();
		}
		super.dispose();
	}

	/**
	 * Equal only if the base fields, alias and keystore holder all match; hashCode is
	 * derived from the alias and keystore holder.
	 */
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj) && obj instanceof CertificateNode) {
			CertificateNode other = (CertificateNode) obj;
			if (!safeEquals(getAlias(), other.getAlias())) {
				return false;
			}
			if (!safeEquals(getVirtualKeyStoreHolder(),
					other.getVirtualKeyStoreHolder())) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = getAlias() == null ? 0 : getAlias().hashCode();
		result = 31 * result + (getVirtualKeyStoreHolder() == null ? 0
				: getVirtualKeyStoreHolder().hashCode());
		return result;
	}

	/**
	 * Adapters come from the current keystore entry, not from the node itself.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		return AdapterTools.getAdapter(getEntry(), adapter, null);
	}

	/**
	 * @return The alias in the managed virtual keystore under which the
	 *         certificate is stored.
	 */
	public String getAlias() {
		return alias;
	}

	@Override
	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		IVirtualKeyStoreEntry entry = getEntry();
		return entry == null ? null : entry.getCertificate();
	}

	/**
	 * Resolved through the keystore on every call; can be null once the alias no longer exists.
	 */
	public IVirtualKeyStoreEntry getEntry() {
		return getVirtualKeyStore().getEntry(getAlias());
	}

	protected ExtendedKeyUsage getExtendedKeyUsage(
			IX509PublicKeyCertificate certificate) {
		try {
			ASN1Primitive directly = CertificateTools.getExtensionValue(certificate,
					Extension.extendedKeyUsage.getId());
			if (directly == null) {
				return null;
			}
			return ExtendedKeyUsage.getInstance(directly);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * An unreadable or missing certificate gets the error icon; otherwise ID entries, attribute
	 * certificates and other certificates each get a trusted and an untrusted icon.
	 */
	@Override
	public String getIconName() {
		IX509Certificate cert = testCertificate();
		if (cert == null) {
			return "icons/error"; //$NON-NLS-1$
		}
		if (getEntry() instanceof IVirtualKeyStoreIDEntry) {
			if (getEntry().isTrusted()) {
				return "icons/key_trusted"; //$NON-NLS-1$
			} else {
				return "icons/key"; //$NON-NLS-1$			
			}
		} else if (cert instanceof IX509AttributeCertificate) {
			if (getEntry().isTrusted()) {
				return "icons/attrcert_trusted"; //$NON-NLS-1$
			} else {
				return "icons/attrcert"; //$NON-NLS-1$
			}
		} else {
			if (getEntry().isTrusted()) {
				return "icons/certificate_trusted"; //$NON-NLS-1$
			} else {
				return "icons/certificate"; //$NON-NLS-1$
			}
		}
	}

	@Override
	public String getId() {
		return super.getId() + " [" + getAlias() + "]";
	}

	/**
	 * Returns the keyUsage bits as an int, with 128 when the extension is absent or cannot be
	 * parsed.
	 */
	protected int getKeyPurpose(IX509PublicKeyCertificate certificate) {
		try {
			ASN1Primitive directly = CertificateTools.getExtensionValue(certificate,
					Extension.keyUsage.getId());
			if (directly == null) {
				return 128;
			}
			return DERBitString.convert(ASN1BitString.getInstance(directly))
					.intValue();
		} catch (IOException e) {
			return 128;
		}
	}

	/**
	 * Type codes: 1 for an inaccessible or non-X.509 entry, 2 for an ID entry, 8 for an attribute
	 * certificate, 4 for a public key certificate.
	 */
	@Override
	public int getType() {
		IVirtualKeyStoreEntry entry = getEntry();
		if (entry == null) {
			// evil, cant access entry
			return TYPE_UNKNOWN;
		}
		if (entry instanceof IVirtualKeyStoreIDEntry) {
			return TYPE_KEY;
		}
		try {
			IX509Certificate certificate = entry
					.getCertificate();
			if (certificate instanceof IX509AttributeCertificate) {
				return TYPE_ATTRIBUTECERTIFICATE;
			}
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				// X509 only
				return TYPE_UNKNOWN;
			}
			return TYPE_KEYCERTIFICATE;
		} catch (Exception e) {
			// evil, cant access the certificate
			return TYPE_UNKNOWN;
		}
	}

	/**
	 * Get the virtual keystore containing the certificates.
	 * <p>
	 * Falls back to the environment's virtual keystore if no holder is set.
	 * 
	 * @return Returns the wrapped virtual key store
	 */
	public IVirtualKeyStore getVirtualKeyStore() {
		// Falls back to the environment keystore when no holder is set.
		if (getVirtualKeyStoreHolder() == null) {
			return CertificateStoreEnvironment.get().getVirtualKeystore();
		}
		return getVirtualKeyStoreHolder().get();
	}

	/**
	 * @return the holder for the virtual key store
	 */
	public IValueHolder<IVirtualKeyStore> getVirtualKeyStoreHolder() {
		return virtualKeyStoreHolder;
	}

	/**
	 * The cast holds because type 4 is returned only for a public key certificate; a failed read
	 * yields false.
	 */
	protected boolean isKeyPurposeAuthentication() {
		if (getType() != TYPE_KEYCERTIFICATE) {
			return false;
		}
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) testCertificate();
		try {
			return CertificateTools.isKeyPurposeAuthentication(certificate);
		} catch (IOException e) {
			return false;
		}
	}

	protected boolean isKeyPurposeEncryption() {
		if (getType() != TYPE_KEYCERTIFICATE) {
			return false;
		}
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) testCertificate();
		try {
			return CertificateTools.isKeyPurposeEncryption(certificate);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * @param alias
	 *            The alias in the managed virtual keystore under with the
	 *            certificate is stored.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @param virtualKeyStoreHolder
	 *            the holder for the virtual key store
	 */
	public void setVirtualKeyStoreHolder(
			IValueHolder<IVirtualKeyStore> virtualKeyStoreHolder) {
		this.virtualKeyStoreHolder = virtualKeyStoreHolder;
	}
	
	/**
	 * Reads the certificate while swallowing any failure, returning null for both a missing entry
	 * and an unreadable one.
	 */
	protected IX509Certificate testCertificate() {
		if (getEntry() == null) {
			return null;
		}
		try {
			return getEntry().getCertificate();
		} catch (Exception e) {
			return null;
		}
	}
}
