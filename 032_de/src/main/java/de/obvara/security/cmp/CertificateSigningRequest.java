/*
 * Mutable holder for the contents of a certificate signing request: public key, subject name
 * attributes, extensions, UTF-8 registration info pairs and validity dates. The subject can be
 * given attribute by attribute through setNameAttribute or as a whole DN string through
 * setSubjectDN. getSubjectDN prefers the stored string and otherwise builds the DN from the
 * attributes. Getters for the maps return copies, and copy duplicates the maps but shares the key,
 * date and extension objects.
 */
package de.obvara.security.cmp;

import de.obvara.security.certificate.creation.CertificateCreationTools;
import de.obvara.security.extension.IX509Extension;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

public class CertificateSigningRequest {

	private PublicKey publicKey;

	private Map<String, String> nameAttributes = new HashMap<String, String>();

	/**
	 * Keyed by OID, so addExtension replaces any earlier extension with the same OID.
	 */
	private Map<String, IX509Extension> extensions = new HashMap<String, IX509Extension>();

	private String subjectDN;

	private Map<String, String> regInfoUtf8Pairs = new HashMap<String, String>();

	private Date notBefore;

	private Date notAfter;

	public void addExtension(IX509Extension extension) {
		this.extensions.put(extension.getOid(), extension);
	}

	public CertificateSigningRequest copy() {
		CertificateSigningRequest copy = new CertificateSigningRequest();
		// New maps, so changing entries on the copy leaves the original unchanged; the PublicKey,
		// Date and extension objects are shared.
		copy.nameAttributes = new HashMap<String, String>(nameAttributes);
		copy.extensions = new HashMap<String, IX509Extension>(extensions);
		copy.regInfoUtf8Pairs = new HashMap<String, String>(regInfoUtf8Pairs);
		copy.publicKey = publicKey;
		copy.subjectDN = subjectDN;
		copy.notBefore = notBefore;
		copy.notAfter = notAfter;
		return copy;
	}

	public IX509Extension getExtension(String oid) {
		return this.extensions.get(oid);
	}

	public List<IX509Extension> getExtensions() {
		return new ArrayList<IX509Extension>(extensions.values());
	}

	public String getNameAttribute(String name) {
		return this.nameAttributes.get(name);
	}

	public Map<String, String> getNameAttributes() {
		// A copy, so callers cannot change the attributes through it; entry order follows the
		// iteration order of the internal HashMap.
		return new LinkedHashMap<String, String>(nameAttributes);
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public Map<String, String> getRegInfoUtf8Pairs() {
		return new HashMap<String, String>(regInfoUtf8Pairs);
	}

	public String getRegInfoUtf8PairValue(String key) {
		return regInfoUtf8Pairs.get(key);
	}

	public String getSubjectDN() throws IOException {
		// Once setSubjectDN has stored a string, later setNameAttribute calls no longer change
		// what this returns.
		if (subjectDN != null) {
			return subjectDN;
		}
		return CertificateCreationTools.createX500Principal(
				getNameAttributes()).toString();
	}

	public IX509Extension removeExtension(String oid) {
		return this.extensions.remove(oid);
	}

	public void setNameAttribute(String oid, String value) {
		// A null value removes the attribute instead of storing null.
		if (value == null) {
			nameAttributes.remove(oid);
		} else {
			nameAttributes.put(oid, value);
		}
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setRegInfoUtf8Pair(String key, String value) {
		// As with name attributes, a null value removes the key.
		if (value == null) {
			regInfoUtf8Pairs.remove(key);
		} else {
			regInfoUtf8Pairs.put(key, value);
		}
	}

	public void setSubjectDN(String value) {
		this.subjectDN = value;
		// be aware that this breaks linked values as it creates a new map
		Map<String, String> fattrs = new HashMap<String, String>();

		X500Name x500Name = new X500Name(value);
		for (RDN rdn : x500Name.getRDNs()) {
			AttributeTypeAndValue attributeP0 = rdn.getFirst();
			fattrs.put(attributeP0.getType().getId(), attributeP0.getValue()
					.toASN1Primitive().toString());
		}

		// Replaces the whole map, so attributes set earlier through setNameAttribute are dropped.
		nameAttributes = fattrs;
	}
}
