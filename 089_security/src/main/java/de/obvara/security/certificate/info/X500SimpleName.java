package de.obvara.security.certificate.info;

import de.obvara.security.tools.X500NameTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Access to the attributes of an X.500 name by their short key ("CN", "O", "GIVENNAME",
 * "PSEUDONYM", ...). As {@link IStringEvaluator} an expression is such a key, so the name can
 * resolve "${CN}" in templates.
 */
public class X500SimpleName implements IStringEvaluator {

	private final X500Principal principal;

	private final X500Name name;

	public X500SimpleName(X500Principal principal) {
		super();
		this.principal = principal;
		// Attributes are read from the encoded form of the principal, not from its string form.
		this.name = principal == null ? null : X500Name.getInstance(principal.getEncoded());
	}

	@Override
	public Object evaluate(String expression, IArgs args) {
		// The key is trimmed, so " CN " resolves like "CN".
		return getByKey(expression == null ? null : expression.trim());
	}

	/**
	 * The value of the attribute with the key (case is ignored), or null if the name has none or
	 * the key is unknown. Of repeated attributes the last one is used.
	 */
	public String getByKey(String key) {
		if (name == null || key == null || key.isEmpty()) {
			return null;
		}
		ASN1ObjectIdentifier oid;
		try {
			// BCStyle throws IllegalArgumentException for a name it does not know, and that case
			// is answered with null like a missing attribute.
			oid = BCStyle.INSTANCE.attrNameToOID(key);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return X500NameTools.getComponentString(name, oid);
	}

	public String getCommonName() {
		return getByKey("CN");
	}

	/**
	 * @return The distinguished name in RFC 2253 form or null.
	 */
	public String getDistinguishedName() {
		return principal == null ? null : principal.getName();
	}

	public String getPseudonym() {
		return getByKey("PSEUDONYM");
	}

	@Override
	public String toString() {
		return getDistinguishedName();
	}

}
