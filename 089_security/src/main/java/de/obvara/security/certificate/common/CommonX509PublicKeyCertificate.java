/*
 * Gives X.509 public-key certificates alias storage, usage classification, key size, a Java
 * certificate view and a multi-line text dump. Extension values are turned into attribute objects
 * only on first request and then cached in a map that later lookups share. The usage check
 * combines the key-usage bits with the outcome of the qualified-certificate test. The text dump
 * pulls in most of the other getters, including the usage check, so it needs a fully readable
 * certificate.
 */
package de.obvara.security.certificate.common;

import de.obvara.asn1.common.AttributeAny;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.attribute.IX509AttributeFactory;
import de.obvara.security.certificate.attribute.UnknownAttribute;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.encoders.Hex;

public abstract class CommonX509PublicKeyCertificate extends CommonX509Certificate
		implements IX509PublicKeyCertificate {

	/**
	 * Free-form label set by the caller; it is not taken from the certificate and stays null until
	 * set.
	 */
	private String alias;

	/**
	 * Lazily filled cache of known extension attributes keyed by their type; null until
	 * getX509AttributeMap first builds it.
	 */
	private Map<String, IX509Attribute> x509Attributes;

	protected CommonX509PublicKeyCertificate() {
		super();
	}

	/**
	 * Walks every extension OID, decodes its value and asks the attribute factory for a typed
	 * attribute. Extensions that fail to decode, that the factory returns null for, or that come
	 * back as UnknownAttribute are dropped. When two extensions yield the same type, the later one
	 * replaces the earlier in the map.
	 */
	protected Map<String, IX509Attribute> createAttributeMap() {
		IX509AttributeFactory factory = X509AttributeFactory.get();
		Map<String, IX509Attribute> result = new HashMap<String, IX509Attribute>();
		for (Iterator i = getExtensionOIDs().iterator(); i.hasNext();) {
			String oid = (String) i.next();
			ASN1Primitive value;
			try {
				value = CertificateTools.getExtensionValue(this, oid);
			} catch (IOException e) {
				// ignore
				continue;
			}
			IX509Attribute attr = factory
					.create(AttributeAny.create(oid, value));
			if (attr != null) {
				if (!(attr instanceof UnknownAttribute)) {
					// for now only add known attributes
					result.put(attr.getType(), attr);
				}
			}
		}
		return result;
	}

	/*
	 * @see de.obvara.security.certificate.IAliasable#getAlias()
	 */
	public String getAlias() {
		return alias;
	}

	public CertificateUsage getCertificateUsage() {
		boolean keyUsage[] = getKeyUsage();
		// A missing or shorter key-usage array yields UNKNOWN, so CertificateUsage is only ever
		// built from an array of at least nine bits.
		if ((keyUsage == null) || (keyUsage.length < 9)) {
			return CertificateUsage.UNKNOWN;
		}
		String qualifiers[] = null;
		try {
			// An IOException from the qualification check is swallowed, and the certificate is
			// then treated as not qualified (qualifiers stay null).
			if (QCTools.isQualificationPostulated(this)) {
				qualifiers = new String[] { "qualifiedCertificate" };
			}
		} catch (IOException ex) {
		}
		return new CertificateUsage(keyUsage, qualifiers);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.security.certificate.IX509PublicKeyCertificate#getKeyBitSize()
	 */
	public int getKeyBitSize() {
		return PpkTools.getKeyBitSize(this.getPublicKey());
	}

	/**
	 * The specific "name" of the type of this object.
	 * 
	 * @return The specific "name" of the type of the object.
	 */
	public String getType() {
		return "PublicKeyCertificate";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.security.certificate.IX509PublicKeyCertificate#getX509Attribute(String)
	 */
	public IX509Attribute getX509Attribute(String oid) {
		return getX509AttributeMap().get(oid);
	}

	protected Map<String, IX509Attribute> getX509AttributeMap() {
		// Built once on first access and reused afterwards, so getX509Attribute and
		// getX509Attributes see the same set.
		if (x509Attributes == null) {
			x509Attributes = createAttributeMap();
		}
		return x509Attributes;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.security.certificate.IX509PublicKeyCertificate#getX509Attributes()
	 */
	public IX509Attribute[] getX509Attributes() {
		// The array order follows HashMap iteration, so callers must not rely on any ordering.
		Collection<IX509Attribute> attrs = getX509AttributeMap().values();
		return attrs.toArray(new IX509Attribute[attrs
				.size()]);
	}

	/*
	 * @see de.obvara.security.certificate.IAliasable#setAlias(java.lang.String)
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public java.security.cert.X509Certificate toJavaCertificate()
			throws CertificateException {
		// Re-parses this certificate's DER encoding with the default-provider factory, giving a
		// separate JDK object rather than a view of this one.
		CertificateFactory cf = CertificateFactory.getInstance("X509");

		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(this.getEncoded());
			return (java.security.cert.X509Certificate) cf
					.generateCertificate(is);
		} finally {
			// Closes the byte stream both after a successful parse and after an exception.
			StreamTools.close(is);
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = StringTools.LS;
		buf.append("    [0]         Version: ").append(getVersion()).append(nl);
		buf.append("           SerialNumber: ").append(getSerialNumber())
				.append(nl);
		buf.append("               IssuerDN: ").append(getIssuerX500Principal())
				.append(nl);
		buf.append("             Start Date: ").append(getNotBefore())
				.append(nl);
		buf.append("             Final Date: ").append(getNotAfter())
				.append(nl);
		buf.append("              SubjectDN: ").append(getSubjectX500Principal())
				.append(nl);
		buf.append("             Public Key: ").append(getPublicKey())
				.append(nl);
		buf.append("    Signature Algorithm: ").append(getSigAlgName())
				.append(nl);
		buf.append("                  Usage: ").append(getCertificateUsage())
				.append(nl);
		byte[] sig = getSignature();
		// The first signature line shows bytes 0 to 19 as hex.
		buf.append("              Signature: ").append(
				new String(Hex.encode(sig, 0, 20))).append(nl);
		// Later lines show 20 bytes each; the final line takes whatever remains. For a 256-byte
		// signature the offsets run 20, 40 … 220 with full lines, then offset 240 prints the last
		// 16 bytes.
		for (int i = 20; i < sig.length; i = i + (20)) {
			if (i < sig.length - 20) {
				buf.append("                         ").append(
						new String(Hex.encode(sig, i, 20))).append(nl);
			} else {
				buf.append("                         ").append(
						new String(Hex.encode(sig, i, sig.length - i)))
						.append(nl);
			}
		}
		Set<String> extensions = getCriticalExtensionOIDs();
		if (extensions != null && !extensions.isEmpty()) {
			// Each OID is followed by a line break and an indent, so the list lines up under the
			// label, leaving a trailing indent before the closing break.
			buf.append("    Critical extensions: ");
			for (String oid : extensions) {
				buf.append(oid);
				buf.append(nl);
				buf.append("                         ");
			}
			buf.append(nl);
		}

		extensions = getNonCriticalExtensionOIDs();
		if (extensions != null && !extensions.isEmpty()) {
			buf.append("Non-critical extensions: ");
			for (String oid : extensions) {
				buf.append(oid);
				buf.append(nl);
				buf.append("                         ");
			}
		}
		return buf.toString();
	}
}
