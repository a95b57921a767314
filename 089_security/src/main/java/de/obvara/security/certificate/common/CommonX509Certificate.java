/*
 * Base for certificate implementations: it supplies lazily built extension objects, per-instance
 * attributes, an optional certificate provider and a lookup of the signature algorithm name.
 * Subclasses supply the extension OIDs, extension values and the signature OID. Equality and
 * hashing both go through CertificateTools, which keeps the two consistent. Loading the class
 * instantiates the canonical-string converter, whose constructor registers it, and the IPCObject
 * converter.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.DefaultX509Extension;
import de.obvara.security.extension.IX509Extension;
import de.obvara.tools.attribute.AttributeMap;

import java.io.Serializable;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Common base class for X509 Certificates.
 * 
 */
public abstract class CommonX509Certificate implements IX509Certificate, Serializable {
	static {
		new CanonicalFromIX509CertificateConverter();
		new IPCObjectFromIX509CertificateConverter();
	}
	
	private final AttributeMap attributes = new AttributeMap();

	private ICertificateProvider certificateProvider;

	private IX509Extension[] x509Extensions;

	protected CommonX509Certificate() {
	}

	/**
	 * Builds the extension array on the first call and returns the same cached array afterwards.
	 */
	protected IX509Extension[] basicGetX509Extensions() {
		if (x509Extensions == null) {
			x509Extensions = createX509Extensions();
		}
		return x509Extensions;
	}

	protected IX509Extension[] createX509Extensions() {
		List<IX509Extension> result = new ArrayList<>();

		// Critical extensions are added before non-critical ones, so getX509Extension returns the
		// critical entry when an OID appears in both sets.
		createX509Extensions(result, getCriticalExtensionOIDs(), true);
		createX509Extensions(result, getNonCriticalExtensionOIDs(), false);
		return result.toArray(new IX509Extension[result.size()]);
	}

	protected void createX509Extensions(List<IX509Extension> result, Set oids, boolean critical) {
		if (oids == null) {
			return;
		}
		for (Iterator<String> i = oids.iterator(); i.hasNext();) {
			String oid = i.next();
			// Each extension holds the raw value that getExtensionValue returns for its OID.
			byte[] value = getExtensionValue(oid);
			DefaultX509Extension extension = new DefaultX509Extension(oid, value, critical);
			result.add(extension);
		}
	}

	@Override
	public boolean equals(Object o) {
		return CertificateTools.equals(this, o);
	}

	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public Set getExtensionOIDs() {
		// Builds a new set on each call, holding the union of critical and non-critical OIDs; null
		// sets are skipped.
		Set result = new HashSet();
		if (getCriticalExtensionOIDs() != null) {
			result.addAll(getCriticalExtensionOIDs());
		}
		if (getNonCriticalExtensionOIDs() != null) {
			result.addAll(getNonCriticalExtensionOIDs());
		}
		return result;
	}

	@Override
	public String getSigAlgName() {
		// The name comes from the first "Alg.Alias.Signature.<oid>" property found, checking the
		// "BC" provider before every installed provider in Security's order. With no alias, the
		// code maps one fixed OID to "RSASSA-PSS" and otherwise returns the OID string itself.
		Provider prov = Security.getProvider("BC");
		String algName = prov.getProperty("Alg.Alias.Signature." + this.getSigAlgOID());
		if (algName != null) {
			return algName;
		}
		Provider[] provs = Security.getProviders();
		for (int i=0; i !=provs.length;i++) {
			algName = provs[i].getProperty("Alg.Alias.Signature." + this.getSigAlgOID());
			if (algName != null) {
				return algName;
			}
		}
		if ("1.2.840.113549.1.1.10" .equals(this.getSigAlgOID())) {
			return "RSASSA-PSS";
		}
		return getSigAlgOID();
	}

	public IX509Extension getX509Extension(String oid) {
		IX509Extension[] extensions = basicGetX509Extensions();
		for (IX509Extension extension : extensions) {
			// Returns null when no extension has the OID.
			if (extension.getOid().equals(oid)) {
				return extension;
			}
		}
		return null;
	}

	@Override
	public IX509Extension[] getX509Extensions() {
		return basicGetX509Extensions();
	}

	@Override
	public int hashCode() {
		return CertificateTools.hashCode(this);
	}

	@Override
	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public final Object setAttribute(Object key, Object o) {
		return attributes.put(key, o);
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

}
