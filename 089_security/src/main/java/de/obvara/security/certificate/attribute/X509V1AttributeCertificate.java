/*
 * Wraps a parsed ASN.1 attribute certificate and exposes it through the
 * CommonX509AttributeCertificate accessors. The constructor eagerly extracts the validity dates,
 * the issuer and subject references, and the encoded signature parameters. Serial, version,
 * signature, extensions and attributes are read from the wrapped structure on each call. Attribute
 * lookups pass each ASN.1 Attribute to the shared X509AttributeFactory to get typed IX509Attribute
 * objects.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509CertificateReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

public class X509V1AttributeCertificate extends CommonX509AttributeCertificate {

	private AttributeCertificate cert;

	private Date notBefore;

	private Date notAfter;

	private IX509CertificateReference issuer;

	private IX509CertificateReference subject;

	private byte[] sigAlgParams;

	/**
	 * Create a X509 attribute certificate wrapper instance for the given
	 * {@link AttributeCertificate} instance.
	 * 
	 * @param cert
	 *            The attribute certificate structure.
	 * @throws CertificateException
	 */
	public X509V1AttributeCertificate(AttributeCertificate cert)
			throws CertificateException {
		super();
		this.cert = cert;
		// An IOException from any step, such as building the issuer or subject reference, aborts
		// construction as a CertificateException, so no half-initialized instance is returned.
		try {
			notAfter = cert.getAttributeCertificateInfo()
					.getAttrCertValidityPeriod().getNotAfterTime().getTime();
			notBefore = cert.getAttributeCertificateInfo()
					.getAttrCertValidityPeriod().getNotBeforeTime().getTime();
			issuer = new X509AttributeCertificateIssuer(cert
					.getAttributeCertificateInfo().getIssuer());
			sigAlgParams = cert.getSignatureAlgorithm()
					.getParametersEncoded();
			subject = new X509AttributeCertificateSubject(cert
					.getAttributeCertificateInfo().getSubject());
		} catch (IOException e) {
			throw new CertificateException("invalid data structure in certificate!",
					e);
		}
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		try {
			return cert.getAttributeCertificateInfo().getDEREncoded();
		} catch (IOException e) {
			throw new CertificateEncodingException(e);
		}
	}

	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return cert.getDEREncoded();
		} catch (IOException e) {
			throw new CertificateEncodingException(e);
		}
	}

	/**
	 * Collects the dotted OID strings of the extensions whose critical flag equals the argument.
	 * Returns null, not an empty set, when the certificate has no extensions block.
	 */
	private Set getExtensionOIDs(boolean critical) {
		X509Extensions extensions = cert.getAttributeCertificateInfo()
				.getExtensions();

		if (extensions != null) {
			Set set = new HashSet();
			Enumeration e = extensions.oids();
			while (e.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e
						.nextElement();
				X509Extension ext = extensions.getExtension(oid);
				if (ext.isCritical() == critical) {
					set.add(oid.getId());
				}
			}
			return set;
		}

		return null;
	}

	public byte[] getExtensionValue(String oid) {
		X509Extensions extensions = cert.getAttributeCertificateInfo()
				.getExtensions();

		if (extensions != null) {
			X509Extension ext = extensions.getExtension(new ASN1ObjectIdentifier(
					oid));

			if (ext != null) {
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				// Re-encodes only the extension's value object as DER, not the whole extension.
				// Null is returned when there is no extensions block or no extension with this
				// OID.
				ASN1OutputStream dOut = ASN1OutputStream.create(bOut, "DER");

				try {
					dOut.writeObject(ext.getValue());
					return bOut.toByteArray();
				} catch (Exception e) {
					throw new RuntimeException("error encoding " + e.toString());
				}
			}
		}

		return null;
	}

	@Override
	public IX509CertificateReference getIssuer() {
		return issuer;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		// Parsed afresh from the certificate info on each call. This is the certificate's own
		// issuer unique id, separate from the one held by an issuer reference built from a base
		// certificate id.
		DERBitString id = cert.getAttributeCertificateInfo()
				.getIssuerUniqueId();
		return CertificateTools.parseUniqueId(id);
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		// This is non-null only when the issuer was given by name. An issuer identified solely by
		// a base certificate id yields null here.
		return getIssuer().getSubjectX500Principal();
	}

	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	@Override
	public Date getNotAfter() {
		return notAfter;
	}

	@Override
	public Date getNotBefore() {
		return notBefore;
	}

	@Override
	public BigInteger getSerialNumber() {
		return cert.getAttributeCertificateInfo().getSerialNumber()
				.getValue();
	}

	@Override
	public String getSigAlgOID() {
		return cert.getSignatureAlgorithm().getAlgorithm();
	}

	@Override
	public byte[] getSigAlgParams() {
		return sigAlgParams;
	}

	@Override
	public byte[] getSignature() {
		return cert.getSignatureValue();
	}

	@Override
	public IX509CertificateReference getSubject() {
		return subject;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		// Likewise, this is null when the subject is identified only by a base certificate id
		// rather than by an entity name.
		return getSubject().getSubjectX500Principal();
	}

	public int getVersion() {
		// The encoded version is zero-based, so a stored 0 is reported as 1 and a stored 1 as 2.
		return cert.getAttributeCertificateInfo().getVersion().getIntValue() + 1;
	}

	@Override
	public IX509Attribute getX509Attribute(String oid) {
		Attributes attributes = cert.getAttributeCertificateInfo()
				.getAttributes();
		// Returns null when no attribute of that type exists. Otherwise the factory picks the
		// typed class, or UnknownAttribute for an unregistered OID.
		Attribute attr = attributes.get(oid);
		if (attr == null) {
			return null;
		}
		return X509AttributeFactory.get().create(attr);
	}

	@Override
	public IX509Attribute[] getX509Attributes() {
		Attributes attributes = cert.getAttributeCertificateInfo()
				.getAttributes();
		Attribute[] attrs = attributes.getAll();
		IX509Attribute[] x509Attrs = new IX509Attribute[attrs.length];
		for (int i = 0; i < attrs.length; i++) {
			// Keeps the order and length of getAll. If any single attribute cannot be built, the
			// factory's exception aborts the whole call.
			x509Attrs[i] = X509AttributeFactory.get().create(attrs[i]);
		}
		return x509Attrs;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		Set extensions = getCriticalExtensionOIDs();
		// Any critical extension counts as unsupported, since none is interpreted here. A missing
		// extensions block (null) or an empty critical set gives false.
		return extensions != null && !extensions.isEmpty();
	}

}
